package com.ibm.security.verifysdk;

import android.os.Parcelable;

/**
 * Result of parsing a scanned QR code: registration (cloud, on-premise, OTP) or login. Parcelable, so
 * UIQRScanView can hand it back in its result intent.
 */
public interface IQRScanResult extends Parcelable {
    /** The issuer an OTP code names; null for the other kinds. */
    default String getIssuer() { return null; }

    /** The user an OTP code names; null for the other kinds. */
    default String getUsername() { return null; }
}
