/*
 * Turns the SDK's stream of received data into a stream of BusyStatus values. Each item must pass
 * a MessageUtils action-id check and a status-code check, and must be longer than three bytes. Its
 * byte at index 3 is then compared with two codes given by the caller. Frames whose byte matches
 * neither code are dropped and do not fail the stream.
 */
package com.solraria.cosma.honda.internal.busy;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.honda.busy.BusyStatus;
import com.solraria.cosma.honda.util.MessageUtils;

import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;

public class BusyNotificationController {

    private static final byte RESPONSE_FUNCTION_CODE = (byte) 0x07;
    private static final byte RESPONSE_STATUS_CODE = (byte) 0x02;
    private static final int POSITION_RESPONSE_BYTE = 3;

    private final SmartAccess smartAccessSdk;

    public BusyNotificationController(SmartAccess smartAccessSdk) {
        this.smartAccessSdk = smartAccessSdk;
    }

    public Flowable<BusyStatus> busyNotification(byte busy, byte notBusy) {
        return smartAccessSdk.dataReceived()
                .filter((Predicate<ReceivedData>) receivedData -> MessageUtils.filterForActionId(receivedData, RESPONSE_FUNCTION_CODE))
                .filter((Predicate<ReceivedData>) receivedData -> MessageUtils.filterForStatusCode(receivedData, RESPONSE_STATUS_CODE)
                        && receivedData.getData().length > POSITION_RESPONSE_BYTE)
                .map(receivedData -> receivedData.getData()[POSITION_RESPONSE_BYTE])
                .filter((Predicate<Byte>) aByte -> aByte == busy || aByte == notBusy)
                .map(aByte -> {
                    // After the filter above, each byte here equals busy or notBusy. busy is
                    // tested first, so if both arguments are 0x01, a byte of 0x01 maps to BUSY.
                    if (aByte == busy) {
                        return BusyStatus.BUSY;
                    }
                    if (aByte == notBusy) {
                        return BusyStatus.NOT_BUSY;
                    }
                    throw new IllegalStateException(aByte + " not corresponds to (" + busy + ", " + notBusy + ")");
                });
    }

}
