/*
 * Watches incoming SmartAccess data for the PW stop notification and emits true for each match.
 * Other messages produce nothing.
 */
package com.solraria.cosma.honda.internal.rke;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.honda.rke.RkeInfoController;
import com.solraria.cosma.honda.util.MessageUtils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;

public class RkeInfoControllerImpl implements RkeInfoController {
    // PW Stop Notification
    private static final byte EXPECTED_FUNCTION_CODE = 0x07;
    private static final byte STATUS_CODE_STOP_NOTIFICATION = 0x03;
    private static final byte VALUE_PW_STOP_NOTIFICATION = 0x01;

    /**
     * Index of the content byte, so a matching message needs at least four bytes.
     */
    private static final int INDEX_CONTENT = 3;

    private final SmartAccess smartAccess;

    RkeInfoControllerImpl(SmartAccess smartAccess) {
        this.smartAccess = smartAccess;
    }

    @Override
    public Flowable<Boolean> windowStopped() {
        return smartAccess.dataReceived()
                .filter((ReceivedData receivedData) -> {
                    byte[] data = receivedData.getData();
                    // The null and length checks come first so that data[INDEX_CONTENT] is only
                    // read when it exists. A message must also pass the MessageUtils action id and
                    // status code filters and carry 0x01 at index 3.
                    return data != null
                            && data.length > INDEX_CONTENT
                            && MessageUtils.filterForActionId(receivedData, EXPECTED_FUNCTION_CODE)
                            && MessageUtils.filterForStatusCode(receivedData,
                                                                STATUS_CODE_STOP_NOTIFICATION)
                            && data[INDEX_CONTENT] == VALUE_PW_STOP_NOTIFICATION;
                })
                .map(receivedData -> {
                    Plop.d("Received 'PW Stop notification'.");
                    return true;
                })
                .share();
    }
}
