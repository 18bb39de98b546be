/*
 * Tests DesfireAuthenticatorImpl over a fake card link. Each write is recorded in sent and always
 * succeeds, and card answers are pushed by hand through a PublishProcessor. Each test subscribes
 * to the core's result stream, starts authentication, then waits for each expected write before
 * injecting the next card answer, because the exchange runs off the test thread. Outcomes are read
 * from the state returned at start and from the last status on the result stream.
 */
package com.solraria.kaas.core.security.desfire.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireDataContainer;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.core.DesfireStatus;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subscribers.TestSubscriber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesfireAuthenticatorImplTest {

    private final SecurityCoreAsync core = new SecurityCoreAsync();
    private final DesfireAuthenticatorImpl authenticator = new DesfireAuthenticatorImpl(core);
    /**
     * Writes are added from other threads while the test polls the size, hence a concurrent list.
     */
    private final List<byte[]> sent = new CopyOnWriteArrayList<>();
    private final PublishProcessor<DesfireDataContainer> card = PublishProcessor.create();

    private final DesfireCommunication communication = new DesfireCommunication() {
        @Override
        public Single<DesfireWriteDataResponse> writeData(DesfireWriteDataRequest request) {
            sent.add(request.getPayload());
            return Single.just(DesfireWriteDataResponse.build(DesfireWriteDataResponse.State.SUCCESSFUL));
        }

        @Override
        public Flowable<DesfireDataContainer> dataReceived() {
            return card;
        }
    };

    /**
     * Only the key varies between calls; the other two arguments are fixed. blockingGet gives the
     * state at start, before any card answer arrives.
     */
    private DesfireAuthenticationState start(byte[] key) throws InterruptedException {
        DesfireAuthenticationState state = authenticator.authenticate(new byte[] {1}, key, new byte[] {3}, communication).blockingGet();
        return state;
    }

    /**
     * The most recent status; throws IndexOutOfBoundsException if nothing has been emitted yet.
     */
    private DesfireStatus lastStatus(TestSubscriber<DesfireStatus> statuses) {
        return statuses.values().get(statuses.values().size() - 1);
    }

    @Test
    public void cardAnswerCompletesTheAuthentication() throws Exception {
        // Subscribed before start, so no status emitted during the exchange is missed.
        TestSubscriber<DesfireStatus> statuses = core.getResultStream().test();
        DesfireAuthenticationState state = start(new byte[] {2});
        assertEquals(DesfireAuthenticationState.AuthenticationStatus.AUTHENTICATION_ON_GOING, state.getStatus());
        // Polls until the first command has been written; the await helper belongs to another test
        // class.
        com.solraria.kaas.core.security.handshake.TlsHandshakerTest.await(() -> sent.size() == 1);
        assertEquals((byte) 0x71, sent.get(0)[1]);

        // The answer 0x91 0xAF leads to the next command, 0x90 0xAF followed by three zero bytes.
        card.onNext(new DesfireDataContainer((byte) 0x91, (byte) 0xAF));
        com.solraria.kaas.core.security.handshake.TlsHandshakerTest.await(() -> sent.size() == 2);
        assertArrayEquals(new byte[] {(byte) 0x90, (byte) 0xAF, 0, 0, 0}, sent.get(1));

        // The answer 0x91 0x00 ends the exchange, and completion is reported on the result stream.
        card.onNext(new DesfireDataContainer((byte) 0x91, (byte) 0x00));
        com.solraria.kaas.core.security.handshake.TlsHandshakerTest.await(() -> lastStatus(statuses).getAuthStatus() == DesfireStatus.DesfireAuthStatus.AUTHENTICATION_COMPLETED);
    }

    @Test
    public void wrongCardAnswerAndMissingKeyFail() throws Exception {
        TestSubscriber<DesfireStatus> statuses = core.getResultStream().test();
        // An empty key fails at once in the returned state. The later wait for sent.size() == 1
        // shows that nothing was written for it.
        DesfireAuthenticationState state = start(new byte[0]);
        assertEquals(DesfireAuthenticationState.AuthenticationStatus.AUTHENTICATION_FAILED, state.getStatus());
        assertEquals(DesfireAuthenticationState.AuthenticationError.MBEDTLS_ERROR, state.getError());

        start(new byte[] {2});
        com.solraria.kaas.core.security.handshake.TlsHandshakerTest.await(() -> sent.size() == 1);
        // The answer 0x91 0xAE to the first command ends in failure with WRONG_RA_RECEIVED.
        card.onNext(new DesfireDataContainer((byte) 0x91, (byte) 0xAE));
        com.solraria.kaas.core.security.handshake.TlsHandshakerTest.await(() -> lastStatus(statuses).getAuthStatus() == DesfireStatus.DesfireAuthStatus.AUTHENTICATION_FAILED);
        assertEquals(DesfireStatus.DesfireError.WRONG_RA_RECEIVED, lastStatus(statuses).getError());
    }
}
