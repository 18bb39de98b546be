package com.jalvetro.dexguard.runtime.net;

/**
 * Told when a pinned request met a server whose certificate chain holds no pinned public key.
 */
public interface WrongSSLCertificateListener {
    void onWrongCertificate(String url);
}
