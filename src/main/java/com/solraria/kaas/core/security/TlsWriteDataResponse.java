package com.solraria.kaas.core.security;

import androidx.annotation.Keep;

/**
 * Response to a {@link TlsWriteDataRequest}, giving the state of the write operation.
 */
@Keep
public class TlsWriteDataResponse {

    /**
     * The state may be null, since build does not check it. isSuccessful then returns false.
     */
    private final State state;

    private TlsWriteDataResponse(final State state) {
        this.state = state;
    }

    /**
     * API to build a instance.
     *
     * @param state the write request status, which can be
     *              {@code SUCCESSFUL}
     *              or one of the errors implemented under {@code TlsWriteDataResponse}
     * @return the TlsWriteDataResponse instance
     */
    public static TlsWriteDataResponse build(final State state) {
        return new TlsWriteDataResponse(state);
    }

    public State getState() {
        return this.state;
    }

    /**
     * Allow to check if the requesting operation is successful.
     *
     * @return true is the operation is successful, false otherwise
     */
    public boolean isSuccessful() {
        // SUCCESSFUL is the only state accepted here. Every other constant, including
        // ERROR_UNKNOWN, counts as a failure.
        return this.state == State.SUCCESSFUL;
    }

    /**
     * State of the write operation.
     */
    @Keep
    public enum State {
        SUCCESSFUL,
        ERROR_NO_DEVICE_CONNECTED,
        ERROR_NO_DEVICE_CAN_HANDLE_REQUEST,
        ERROR_BLE_COMMUNICATION_FAILED,
        ERROR_TIMEOUT,
        ERROR_UNKNOWN
    }

}
