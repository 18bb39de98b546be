package com.solraria.cosma.core.internal.util;

import com.solraria.cosma.core.io.RequestResult;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Checks of the frames read from and written to the car over TLS. A frame starts with its type
 * byte, followed by its index (or command) byte: [type, index, data...].
 */
public class FrameValidator {

    /**
     * Right indexes address one bit of the 32-bit rights of a virtual key.
     */
    public static boolean isValidIndex(byte index) {
        return index >= 0 && index < 32;
    }

    public static boolean hasFrameType(UnencryptedData data, byte type) {
        return data.getData() != null && data.getData().length > 0 && data.getData()[0] == type;
    }

    public static boolean hasFrameIndex(UnencryptedData data, byte index) {
        return data.getData() != null && data.getData().length > 1 && data.getData()[1] == index;
    }

    /**
     * Scheduler the write results are delivered on.
     */
    public Scheduler scheduler() {
        return Schedulers.io();
    }

    /**
     * Maps the result of a TLS write to the request result handed to the app.
     */
    public Function<SecurityController.OperationResult, SingleSource<RequestResult>> responseValidator() {
        return result -> Single.just(toRequestResult(result));
    }

    public static RequestResult toRequestResult(SecurityController.OperationResult result) {
        switch (result) {
            case SUCCESSFUL:
                return RequestResult.SUCCESSFUL;
            case TLS_SESSION_CLOSED:
                return RequestResult.ERROR_SECURE_CHANNEL_BROKEN;
            default:
                return RequestResult.ERROR_UNKNOWN;
        }
    }
}
