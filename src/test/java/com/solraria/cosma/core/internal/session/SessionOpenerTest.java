/*
 * Opens a session through SmartAccess.SDK with a token of "1$" plus Base64 of a JSON message, then
 * closes it. Checks that verifyData received the public key of the app's signing certificate as
 * its first argument, that the session reports opened and stored the API key, and that afterwards
 * a token of just "1" gives UNKNOWN_ERROR. The package's signatures are replaced with CERTIFICATE
 * so the expected key can be rebuilt from the same bytes.
 */
package com.solraria.cosma.core.internal.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.external.OpenSessionResult;
import com.solraria.cosma.core.inject.TestModule;
import com.solraria.cosma.core.internal.preferences.PlainPreferences;
import com.solraria.cosma.core.preferences.SharedPreferencesStore.PreferenceKey;
import com.solraria.cosma.core.session.factory.SessionHolder;
import com.solraria.kaas.core.security.SecurityController;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionOpenerTest {
    /** A self-signed test certificate the app is "signed" with. */
    private static final byte[] CERTIFICATE = Base64.decode("MIIBczCCARmgAwIBAgIUKlFdnkxiALsNR3BU3qSFAvHLw/QwCgYIKoZIzj0EAwIwDzENMAsGA1UEAwwEdGVzdDAeFw0yNjEyMTcxMjAyMDNaFw0zNjEyMTQxMjAyMDNaMA8xDTALBgNVBAMMBHRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASgXzneCetyzifehVHxWaDJb0X1PZf84svzde+CONblZQMY+YkCsqiNt6oST5EGAZi1LQ/x/hRb1SpNXPX59lhyo1MwUTAdBgNVHQ4EFgQURyasN5GakoQ/aIi3zEOkw3WYrmQwHwYDVR0jBBgwFoAURyasN5GakoQ/aIi3zEOkw3WYrmQwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiEAxu/+sTHAc1suO/rftgL8DGql/3hQHL9ASh38MC/j6uECIBB7hhQUtnJ3jmtoKGr8bGNhXb31toskk9rzeBoMg2Um", 0);
    /**
     * Filled by the security proxy with the first argument of the verifyData call.
     */
    private byte[] contextKey;

    @After
    public void clear() throws IllegalAccessException {
        SmartAccess.SDK.clear();
    }

    /**
     * Polls up to 100 times with 20 ms sleeps, about two seconds, idling the main looper each
     * round so work posted to it runs; stops at the first value or error.
     */
    private static <T> T await(Single<T> single) throws InterruptedException {
        TestObserver<T> observer = single.test();
        for (int i = 0; i < 100 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        observer.assertNoErrors();
        // If nothing arrived in time, values() is empty and get(0) throws
        // IndexOutOfBoundsException.
        return observer.values().get(0);
    }

    @Test
    public void sessionOpensWithVerifiedBackendKeyAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(CERTIFICATE)};
        // verifyData always answers true, so the backend key and signature in the message are
        // accepted whatever they hold.
        TestModule.install(TestModule.security((name, args) -> {
            if (name.equals("verifyData")) {
                contextKey = (byte[]) args[0];
                return Single.just(true);
            }
            // Writes report SUCCESSFUL, tlsStateChanged stays silent, and every other call answers
            // null.
            return name.equals("tlsWriteData") ? Single.just(SecurityController.OperationResult.SUCCESSFUL)
                    : name.equals("tlsStateChanged") ? Flowable.never() : null;
        }));
        SessionHolder.init(app, "http://localhost/", null);
        SessionHolder.getSession().attach(SmartAccess.SDK);
        String message = "{\"backendPublicKey\":\"AQID\",\"backendPublicKeySignature\":\"BAUG\","
                + "\"clearTextMessage\":{\"url\":\"keys.example/\",\"apiKey\":\"api\",\"secretKey\":\"secret\"}}";

        // Flag 0 is Base64.DEFAULT; the JSON is encoded as UTF-8 and placed after the "1$" prefix.
        assertEquals(OpenSessionResult.SUCCESSFUL,
                await(SmartAccess.SDK.openSession("1$" + Base64.encodeToString(message.getBytes("UTF-8"), 0))));
        // Rebuilds the expected key from the same certificate bytes the package manager now
        // reports.
        assertArrayEquals(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(CERTIFICATE))
                .getPublicKey().getEncoded(), contextKey);
        assertTrue(SmartAccess.SDK.isSessionOpened());
        assertEquals("api", new PlainPreferences(app).getStringValue(PreferenceKey.API_KEY, null));

        // A close that fails is turned into false, so only the state afterwards is tested.
        await(SmartAccess.SDK.closeSession().onErrorReturnItem(false));
        assertFalse(SmartAccess.SDK.isSessionOpened());
        assertEquals(OpenSessionResult.UNKNOWN_ERROR, await(SmartAccess.SDK.openSession("1")));
    }
}
