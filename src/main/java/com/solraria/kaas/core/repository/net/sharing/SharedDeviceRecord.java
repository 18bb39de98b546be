/*
 * Gson fills one shared-device record from the JSON keys named in each @SerializedName, and the
 * final getters only read the fields back. Keys missing from the JSON leave the Strings null and
 * the longs zero.
 */
package com.solraria.kaas.core.repository.net.sharing;

import com.google.gson.annotations.SerializedName;

/**
 * Gson object to hold server communication responses
 */
public class SharedDeviceRecord {

    @SerializedName("shared_device_id")
    private String sharedDeviceId;

    @SerializedName("serial_number")
    private long serialNumber;

    /**
     * The JSON key "id" maps here, separate from shared_device_id above.
     */
    @SerializedName("id")
    private long recordId;

    @SerializedName("encoded_message")
    private String encodedMessage;

    public final long getRecordId(){
        return this.recordId;
    }

    public final String getEncodedMessage(){
        return this.encodedMessage;
    }

    public final String getSharedDeviceId() {
        return this.sharedDeviceId;
    }

    public final long getSerialNumber() {
        return this.serialNumber;
    }
}
