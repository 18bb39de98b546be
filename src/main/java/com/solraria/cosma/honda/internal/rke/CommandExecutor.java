/*
 * Sends an RKE command through SmartAccess and translates the RKEResult it emits into an
 * RkeResponse. The constructor fills two lookup tables: one from result state to a mapping
 * function, and one from the reply's status byte to a response. Every emitted result passes
 * through mapRkeResult. Only the SUCCESSFUL state goes on to read the status byte; the other
 * listed states map straight to their matching error.
 */
package com.solraria.cosma.honda.internal.rke;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.io.RKEResult;
import com.solraria.cosma.honda.rke.RkeResponse;
import com.solraria.kaas.logging.Plop;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class CommandExecutor {
    /**
     * The status code is the second byte of the reply payload.
     */
    private static final int INDEX_STATUS_CODE = 1;
    
    private static final byte RESPONSE_INVALID = (byte) 0xFF;
    private static final byte RESPONSE_RIGHTS_OK = (byte) 0x00;
    private static final byte RESPONSE_VK_EXPIRED = (byte) 0x01;
    private static final byte RESPONSE_RIGHT_ISSUE = (byte) 0x02;
    private static final byte RESPONSE_NO_SLOT_ID = (byte) 0x03;
    private static final byte RESPONSE_OCCURRENCE_ISSUE = (byte) 0x04;

    private final SmartAccess smartAccessController;

    private final Map<RKEResult.State, Function<RKEResult, RkeResponse>> rkeResultToRkeResponseMapping;
    /**
     * Keys are boxed bytes, so 0xFF is stored as -1 and matches a payload byte of 0xFF.
     */
    private final Map<Byte, RkeResponse> statusCodeMapping;

    CommandExecutor(SmartAccess smartAccessController) {
        this.smartAccessController = smartAccessController;

        this.rkeResultToRkeResponseMapping = new HashMap<>();
        this.statusCodeMapping = new HashMap<>();

        initRkeResponseMapping();
        initStatusCodeMapping();
    }

    private void initRkeResponseMapping() {
        rkeResultToRkeResponseMapping.put(RKEResult.State.SUCCESSFUL,
                this::mapSuccessfulRkeResult);

        rkeResultToRkeResponseMapping.put(RKEResult.State.ERROR_UNKNOWN, result
                -> RkeResponse.ERROR_UNKNOWN);

        rkeResultToRkeResponseMapping.put(RKEResult.State.ERROR_TIMEOUT, result ->
                RkeResponse.ERROR_TIMEOUT);

        rkeResultToRkeResponseMapping.put(RKEResult.State.ERROR_SENDING_REQUEST_FAILED,
                result -> RkeResponse.ERROR_SENDING_REQUEST_FAILED);

        rkeResultToRkeResponseMapping.put(RKEResult.State.ERROR_RIGHTINDEX_OUT_OF_RANGE,
                result -> RkeResponse.ERROR_RIGHTINDEX_OUT_OF_RANGE);
    }

    private void initStatusCodeMapping() {
        statusCodeMapping.put(RESPONSE_RIGHTS_OK, RkeResponse.SUCCESSFUL);
        statusCodeMapping.put(RESPONSE_VK_EXPIRED, RkeResponse.VK_EXPIRED);
        statusCodeMapping.put(RESPONSE_RIGHT_ISSUE, RkeResponse.RIGHT_ISSUE);
        statusCodeMapping.put(RESPONSE_NO_SLOT_ID, RkeResponse.NO_SLOT_ID);
        statusCodeMapping.put(RESPONSE_OCCURRENCE_ISSUE, RkeResponse.OCCURRENCE_ISSUE);
        statusCodeMapping.put(RESPONSE_INVALID, RkeResponse.INVALID);
    }

    /**
     * A state missing from the table makes get return null and apply throw. That is caught here,
     * as is any failure inside a mapping function, such as a null payload, so the Single yields
     * ERROR_UNKNOWN instead of an error.
     */
    private RkeResponse mapRkeResult(RKEResult rkeResult) {
        try {
            return rkeResultToRkeResponseMapping.get(rkeResult.getState()).apply(rkeResult);
        } catch (Exception e) {
            Plop.e(e);
            return RkeResponse.ERROR_UNKNOWN;
        }
    }

    private RkeResponse mapSuccessfulRkeResult(RKEResult rkeResult) {
        byte[] payload = rkeResult.getPayload();

        // A payload needs at least two bytes. For {0x00, 0x01}, the status byte 0x01 maps to
        // VK_EXPIRED, while an unlisted byte such as 0x05 finds no entry and falls through to
        // ERROR_UNKNOWN.
        if (payload.length > INDEX_STATUS_CODE) {
            byte statusCode = payload[INDEX_STATUS_CODE];

            RkeResponse rkeResponse = statusCodeMapping.get(statusCode);

            Plop.d("Received RkeResponse %s", rkeResponse);

            if (rkeResponse != null) {
                return rkeResponse;
            }
        } else {
            Plop.d("Received RKE response does not contain status code.");
        }

        return RkeResponse.ERROR_UNKNOWN;
    }

    /**
     * Errors signalled by the SmartAccess Single itself pass through unmapped; only emitted
     * results are translated.
     */
    Single<RkeResponse> sendRkeCommand(byte rightIndex, byte commandValue, byte... additionalContent) {
        return smartAccessController.sendCommand(rightIndex, commandValue, additionalContent)
                .map(this::mapRkeResult);
    }
}
