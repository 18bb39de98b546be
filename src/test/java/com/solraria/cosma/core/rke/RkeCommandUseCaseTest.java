/*
 * Runs RkeCommandUseCase over a proxy SecurityController. send() records the written frame,
 * answers the write with the given result and replies with one fixed response. The tests check the
 * frame layout, how the payload is taken from the response, and three error states: right index
 * out of range, failed write, and unmatched response.
 */
package com.solraria.cosma.core.rke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solraria.cosma.core.inject.TestModule;
import com.solraria.cosma.core.internal.util.FrameUtils;
import com.solraria.cosma.core.io.RKEResult;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;

public class RkeCommandUseCaseTest {
    /**
     * Each test method gets a fresh instance, so this stays null until a frame is actually
     * written.
     */
    private byte[] written;

    private RKEResult send(byte rightIndex, SecurityController.OperationResult writeResult, byte[] response) {
        SecurityController security = TestModule.security((name, args) -> {
            if (name.equals("tlsWriteData")) {
                written = (byte[]) args[0];
                return Single.just(writeResult);
            }
            return name.equals("tlsDataReceived") ? Flowable.just(new UnencryptedData(response)) : null;
        });
        // Running the executor inline and using the trampoline scheduler keeps all work on the
        // test thread, so blockingGet returns without waiting on other threads.
        RkeCommandUseCase useCase = new RkeCommandUseCase(Runnable::run, Schedulers::trampoline, null, security, new FrameUtils());
        return useCase.executeObservable(RkeCommandUseCase.RequestFrame.create(rightIndex, (byte) 0x10, new byte[]{7, 8}))
                .blockingGet();
    }

    @Test
    public void commandBecomesFrameAndResponseItsPayload() {
        RKEResult result = send((byte) 24, SecurityController.OperationResult.SUCCESSFUL, new byte[]{26, 0x10, 0, 5});
        // Index 24, command 0x10 and data {7, 8} are written as {24, 1, 0x10, 7, 8}: right index,
        // 1, command, then data.
        assertArrayEquals(new byte[]{24, 1, 0x10, 7, 8}, written);
        assertEquals(RKEResult.State.SUCCESSFUL, result.getState());
        // From the response {26, 0x10, 0, 5} the leading 26 is dropped and the rest becomes the
        // payload.
        assertArrayEquals(new byte[]{0x10, 0, 5}, result.getPayload());
    }

    @Test
    public void errorsOfIndexWriteAndResponse() {
        assertEquals(RKEResult.State.ERROR_RIGHTINDEX_OUT_OF_RANGE,
                send((byte) 40, SecurityController.OperationResult.SUCCESSFUL, new byte[]{26, 0x10, 0}).getState());
        // Index 40 is rejected before any write, so the proxy never records a frame.
        assertNull(written);
        assertEquals(RKEResult.State.ERROR_SENDING_REQUEST_FAILED,
                send((byte) 24, SecurityController.OperationResult.TLS_SESSION_CLOSED, new byte[]{26, 0x10, 0}).getState());
        // a response to another command never arrives: status 1
        assertEquals(RKEResult.State.ERROR_UNKNOWN,
                send((byte) 24, SecurityController.OperationResult.SUCCESSFUL, new byte[]{26, 0x11, 0}).getState());
    }
}
