/*
 * Checks that nextTransaction for an OnPremiseAuthenticator fetches the pending transaction list
 * and then its challenge without blocking the main thread. A MockWebServer holds the challenge
 * request until the test loop has idled the main looper while two requests are on record; if the
 * SDK made that request from the main thread, the latch could never open in time. The callback
 * must then carry t1's id, message and absolute postback URL, with no error.
 */
package com.ibm.security.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Polling an on-premise server for its next transaction. */
@RunWith(RobolectricTestRunner.class)
public class OnPremiseTransactionTest {
    @Test
    public void thePendingTransactionIsFetchedWhileTheMainThreadRuns() throws Exception {
        CountDownLatch mainThreadRan = new CountDownLatch(1);
        AtomicBoolean challengeAnsweredAfterMainThreadRan = new AtomicBoolean();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The list request gets one pending transaction t1 whose requestUrl points at this
                // server's /challenge/t1, plus a message attribute for it.
                if (request.getPath().startsWith("/transactions")) {
                    return new MockResponse().setBody("{\"urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Transaction\":{"
                            + "\"transactionsPending\":[{\"transactionId\":\"t1\",\"requestUrl\":\"" + server.url("/challenge/t1") + "\",\"creationTime\":\"2026-01-01T00:00:00Z\"}],"
                            + "\"attributesPending\":[{\"transactionId\":\"t1\",\"uri\":\"mmfa:request:context:message\",\"values\":[\"Sign in?\"]}]}}");
                }
                // the challenge is answered only once the main thread has run again
                challengeAnsweredAfterMainThreadRan.set(mainThreadRan.await(5, TimeUnit.SECONDS));
                // The relative location /postback/t1 must come back resolved against the server's
                // URL, as checked at the end.
                return new MockResponse().setBody("{\"type\":\"fingerprint\",\"location\":\"/postback/t1\",\"serverChallenge\":\"c1\"}");
            }
        });
        server.start();
        // The shared ContextHelper gets the application before the authenticator is built or any
        // SDK call runs.
        ContextHelper.sharedInstance().setContext(RuntimeEnvironment.getApplication());
        // transactionUri points at the mock server, and the token has expires_in 3600, so it is
        // not expired when the call runs.
        OnPremiseAuthenticator authenticator = new OnPremiseAuthenticator("{\"identifier\":\"a1\",\"name\":\"Acme\",\"accountName\":\"alice\","
                + "\"transactionUri\":\"" + server.url("/transactions") + "\",\"registrationUri\":\"" + server.url("/registration") + "\","
                + "\"availableMethods\":[],\"enrolledMethods\":[],\"clientId\":\"c\",\"ignoreSSL\":false,"
                + "\"token\":{\"access_token\":\"at\",\"refresh_token\":\"rt\",\"expires_in\":3600,\"authenticator_id\":\"a1\"}}");
        AtomicReference<PendingTransaction> pending = new AtomicReference<>();
        AtomicReference<VerifySdkException> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);

        AuthenticatorContext.sharedInstance().nextTransaction(authenticator, null, false, (transaction, attempt, error) -> {
            pending.set(transaction);
            failure.set(error);
            done.countDown();
        });
        // Each round idles the main looper, then opens the latch once the held challenge request
        // is counted as the second, then sleeps 5 ms; about 10 s at most.
        for (int i = 0; i < 2000 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (server.getRequestCount() == 2) {
                mainThreadRan.countDown();
            }
            Thread.sleep(5);
        }
        // Shut down before asserting, so a failed assertion does not leave the server running.
        server.shutdown();

        assertNull(failure.get());
        assertTrue(challengeAnsweredAfterMainThreadRan.get());
        assertEquals("t1", pending.get().getTransactionId());
        assertEquals("Sign in?", pending.get().getMessage());
        assertEquals(server.url("/postback/t1").toString(), pending.get().getPostbackUri());
    }
}
