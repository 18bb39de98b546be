/*
 * Drives TlsHandshaker against an in-memory TlsDataChannel that records every outgoing record and
 * lets the test push incoming ones, so the tests can check the exact bytes sent and how the
 * handshaker reacts to a peer alert. The first test opens a session, sends data and then delivers
 * a fatal alert; the second checks the status that a failed handshake reports.
 */
package com.solraria.kaas.core.security.handshake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.core.security.core.HandshakeStatus;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;
import com.solraria.kaas.core.security.core.TlsSessionState;
import com.solraria.kaas.core.security.tls.TlsDataChannel;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TlsHandshakerTest {

    private final SecurityCoreAsync core = new SecurityCoreAsync();
    private final TlsHandshaker handshaker = new TlsHandshaker(core);
    /**
     * Copy-on-write, so the polling in await can read the list while writes are still being added.
     */
    private final List<byte[]> sent = new CopyOnWriteArrayList<>();
    /**
     * A PublishProcessor hands an item only to subscribers present when it is emitted, so a record
     * pushed before the handshaker subscribes is lost.
     */
    private final PublishProcessor<CipheredDataContainer> received = PublishProcessor.create();

    private final TlsDataChannel channel = new TlsDataChannel() {
        @Override
        public Single<TlsWriteDataResponse> writeData(byte[] data) {
            sent.add(data);
            return Single.just(TlsWriteDataResponse.build(TlsWriteDataResponse.State.SUCCESSFUL));
        }

        @Override
        public Flowable<CipheredDataContainer> getSharedDeviceId() {
            return received;
        }
    };

    @Test
    public void openSessionSendsDataAndClosesOnFatalAlert() throws Exception {
        HandshakeStatus status = handshaker.handshake(new byte[] {1}, new byte[] {2}, channel).blockingGet();
        assertTrue(status.isSuccess());
        assertEquals(TlsSessionState.TlsState.OPEN, handshaker.observeAlerts().blockingGet().getState());

        assertTrue(handshaker.decryptData(new byte[] {7, 8}).blockingGet().isSuccess());
        await(() -> sent.size() == 1);
        // A TLS record header, content type 0x17 (application data), version 3.3 (TLS 1.2) and
        // length 0x0002, followed by the two payload bytes.
        assertArrayEquals(new byte[] {0x17, 3, 3, 0, 2, 7, 8}, sent.get(0));

        // A TLS alert record of type 0x15, version 3.3 and length 2, then level 2 (fatal) and
        // description 0x28, which is 40, handshake_failure.
        received.onNext(new CipheredDataContainer(new byte[] {0x15, 3, 3, 0, 2, 2, 0x28}));
        await(() -> core.getStateAsync().blockingGet().getState() == TlsSessionState.TlsState.CLOSED);
        assertEquals(TlsSessionState.AlertLevel.FATAL, core.getStateAsync().blockingGet().getLevel());
        assertEquals(TlsSessionState.AlertDescription.HANDSHAKE_FAILURE, core.getStateAsync().blockingGet().getDescription());
        assertFalse(handshaker.decryptData(new byte[] {9}).blockingGet().isSuccess());
    }

    @Test
    public void failedHandshakeReturnsItsStatusAfterTheRetries() {
        handshaker.setRetryPolicy(1, 10, TimeUnit.MILLISECONDS);
        // The inputs match the first test except for the empty second key array, which makes this
        // handshake fail.
        HandshakeStatus status = handshaker.handshake(new byte[] {1}, new byte[0], channel).blockingGet();
        assertFalse(status.isSuccess());
        assertEquals("Invalid key", status.toString());
    }

    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times with 10 ms sleeps, about two seconds, and stops early once the
        // condition holds; the final assert fails the test if it never did.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
