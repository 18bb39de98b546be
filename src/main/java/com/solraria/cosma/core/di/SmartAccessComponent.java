package com.solraria.cosma.core.di;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.internal.authentication.EcuCommandUploadWorker;
import com.solraria.cosma.core.internal.authentication.EcuTlsAuthenticator;
import com.solraria.cosma.core.internal.rtc.TimeChangedBroadcastReceiver;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyWorker;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;

/**
 * The object graph of one SDK session: SessionHolder keeps it, SmartAccess and the workers are
 * filled from it.
 */
public interface SmartAccessComponent {

    void attach(SmartAccess smartAccess);

    void inject(com.solraria.cosma.core.internal.rtc.RtcSyncWorker worker);

    void inject(com.solraria.cosma.core.internal.authentication.RtcSyncWorker worker);

    void inject(EcuCommandUploadWorker worker);

    void inject(VirtualKeyWorker worker);

    void inject(EcuTlsAuthenticator authenticator);

    void inject(TimeChangedBroadcastReceiver receiver);

    /**
     * The key server's REST client (base URL and credentials are set on it).
     */
    RestApi carStatusReceived();

    SecurityController getSessionManager();
}
