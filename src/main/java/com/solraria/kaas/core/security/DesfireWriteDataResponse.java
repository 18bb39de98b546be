/*
 * Carries the outcome of one DESFire write as a State, created only through build. isSuccessful is
 * true for SUCCESSFUL alone and false for every error state or a null state.
 */
package com.solraria.kaas.core.security;

import androidx.annotation.Keep;

@Keep
public class DesfireWriteDataResponse {

    @Keep
    public enum State {
        SUCCESSFUL,
        ERROR_NO_DEVICE_CONNECTED,
        ERROR_NO_DEVICE_CAN_HANDLE_REQUEST,
        ERROR_BLE_COMMUNICATION_FAILED,
        ERROR_TIMEOUT,
        ERROR_UNKNOWN
    }

    private final State state;

    private DesfireWriteDataResponse(State state) {
        this.state = state;
    }

    public static DesfireWriteDataResponse build(State state) {
        return new DesfireWriteDataResponse(state);
    }

    public State getState() {
        return state;
    }

    public boolean isSuccessful() {
        return state == State.SUCCESSFUL;
    }
}
