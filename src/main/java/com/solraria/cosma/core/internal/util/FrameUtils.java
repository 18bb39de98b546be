package com.solraria.cosma.core.internal.util;

import com.solraria.cosma.core.io.RKEResult;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;

import java.util.concurrent.TimeUnit;

/**
 * Checks of RKE frames: a request is [right index, 1, command, body...], its response
 * [type, command, status, data...].
 */
public class FrameUtils {
    public static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

    public static boolean isRightIndexInRange(byte rightIndex) {
        return FrameValidator.isValidIndex(rightIndex);
    }

    public static boolean isFrameOfType(UnencryptedData data, byte type) {
        return FrameValidator.hasFrameType(data, type);
    }

    public static boolean isResponseForCommand(UnencryptedData data, byte commandCode) {
        return FrameValidator.hasFrameIndex(data, commandCode);
    }

    /**
     * A closed TLS session means the request could not be sent.
     */
    public RKEResult.State toErrorState(SecurityController.OperationResult result) {
        return result == SecurityController.OperationResult.TLS_SESSION_CLOSED
                ? RKEResult.State.ERROR_SENDING_REQUEST_FAILED
                : RKEResult.State.ERROR_UNKNOWN;
    }
}
