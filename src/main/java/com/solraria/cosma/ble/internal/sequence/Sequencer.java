/*
 * Moves a one-byte counter from incoming payloads to outgoing requests: buildPayload strips and
 * stores the leading byte, prependCounter puts the stored value back in front, and reset returns
 * it to -1. Both directions must use the same instance.
 */
package com.solraria.cosma.ble.internal.sequence;

import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;

public class Sequencer {

    Sequencer() {
    }

    // build a DataContainer for a payload, remembering its leading counter byte
    public final DataContainer buildPayload(byte... data) {
        // Empty input leaves the counter unchanged and yields an empty payload, while (5, 10, 11)
        // stores 5 and yields [10, 11].
        if (data.length > 0) {
            counter = data[0];
            byte[] dataWithoutByte0 = new byte[data.length - 1];
            System.arraycopy(data, 1, dataWithoutByte0, 0, dataWithoutByte0.length);
            return DataContainer.buildForPayload(dataWithoutByte0);
        }
        return DataContainer.buildForPayload(data);
    }


    // build a WriteDataRequest with a counter
    public final WriteDataRequest prependCounter(WriteDataRequest writeDataRequest) {
        byte[] originData = writeDataRequest.getPayLoad();
        byte[] payload = new byte[originData.length + 1];
        // Continuing the example, a request payload [1, 2] becomes [5, 1, 2], and before any
        // payload or after reset the prefix is -1.
        payload[0] = counter;
        System.arraycopy(originData, 0, payload, 1, originData.length);
        return WriteDataRequest.build(writeDataRequest, payload);
    }

    public final void reset() {
        counter = -1;
    }

    private byte counter = -1;
}
