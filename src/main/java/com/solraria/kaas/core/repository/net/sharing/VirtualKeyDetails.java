/*
 * Gson maps the JSON details of one virtual key onto these private fields through their
 * @SerializedName keys, and the final getters expose them read-only. Nothing here sets a field or
 * checks one field against another. Keys missing from the JSON leave object fields null, numeric
 * fields zero and the boolean false.
 */
package com.solraria.kaas.core.repository.net.sharing;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Gson object to hold server communication responses
 */
public class VirtualKeyDetails {

    /**
     * The "id" key is held as a String here, whereas SharedDeviceRecord keeps its "id" as a long.
     */
    @SerializedName("id")
    private String recordId;

    @SerializedName("bluetooth_name")
    private String bluetoothName;

    @SerializedName("service_uuid")
    private String serviceUuid;

    @SerializedName("shared_device_id")
    private String sharedDeviceId;

    @SerializedName("device_filter_key")
    private String deviceFilterKey;

    @SerializedName("serial_number")
    private long serialNumber;

    @SerializedName("shared_device_public_key")
    private String sharedDevicePublicKey;

    @SerializedName("shared_device_module_type")
    private String sharedDeviceModuleType;

    @SerializedName("signature_middleware")
    private String signatureMiddleware;

    /**
     * Field and getter use the short name onlineFlag for the longer JSON key
     * client_device_public_key_online_flag.
     */
    @SerializedName("client_device_public_key_online_flag")
    private boolean onlineFlag;

    /**
     * Kept as the raw string from the JSON; nothing here splits it into separate actions.
     */
    @SerializedName("client_device_actions_allowed")
    private String actionsAllowed;

    /**
     * Gson has no built-in support for Joda DateTime, so parsing these four date fields relies on
     * an adapter registered on the Gson instance in use; this class declares none.
     */
    @SerializedName("validity_start_date")
    private DateTime validityStartDate;

    @SerializedName("validity_end_date")
    private DateTime validityEndDate;

    @SerializedName("interval_start_date")
    private DateTime intervalStartDate;

    @SerializedName("interval_end_date")
    private DateTime intervalEndDate;

    @SerializedName("client_device_number_of_actions_allowed")
    private int numberOfActionsAllowed;

    /**
     * Two version numbers are kept apart, ecu_message_version here and the record's own version
     * below, and each defaults to 0 when absent.
     */
    @SerializedName("ecu_message_version")
    private long ecuMessageVersion;

    @SerializedName("version")
    private long version;

    @SerializedName("key_attribute")
    private String keyAttribute;

    public final String getKeyAttribute() {
        return keyAttribute;
    }

    public final String getBluetoothName() {
        return this.bluetoothName;
    }

    public final boolean isOnlineFlag() {
        return this.onlineFlag;
    }

    public final String getActionsAllowed() {
        return this.actionsAllowed;
    }

    public final String getSignatureMiddleware() {
        return this.signatureMiddleware;
    }

    public final String getRecordId() {
        return this.recordId;
    }

    public final long getEcuMessageVersion() {
        return this.ecuMessageVersion;
    }

    public final long getSerialNumber() {
        return this.serialNumber;
    }

    public final long getVersion() {
        return this.version;
    }

    public final String getSharedDeviceId() {
        return this.sharedDeviceId;
    }

    public final String getDeviceFilterKey() {
        return this.deviceFilterKey;
    }

    public final String getSharedDeviceModuleType() {
        return this.sharedDeviceModuleType;
    }

    public final String getSharedDevicePublicKey() {
        return this.sharedDevicePublicKey;
    }

    public final String getServiceUuid() {
        return this.serviceUuid;
    }

    public final DateTime getValidityStartDate() {
        return this.validityStartDate;
    }

    public final DateTime getValidityEndDate() {
        return this.validityEndDate;
    }

    public final DateTime getIntervalStartDate() {
        return this.intervalStartDate;
    }

    public final DateTime getIntervalEndDate() {
        return this.intervalEndDate;
    }

    public final int getNumberOfActionsAllowed() {
        return this.numberOfActionsAllowed;
    }
}
