/*
 * Mutable data holder for one virtual key, where every field has a plain setter and getter with no
 * validation or cross-field checks. Until a setter runs, numbers are 0, the flag is false and
 * references are null. equals and hashCode are not overridden, so two instances compare by
 * identity. hasSamePrimaryKey is the value comparison, and it looks only at the id and the online
 * flag.
 */
package com.solraria.cosma.core.external;

import androidx.annotation.Keep;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

@Keep
public class VirtualKey {

    private String bluetoothName;
    /**
     * Represents the actions allowed for the client device
     */
    private String clientDeviceActionsAllowed;

    /**
     * Stored separately from the actions string above, and nothing keeps this count in step with
     * that string.
     */
    private int clientDeviceNumberOfActionsAllowed;
    private String deviceFilterKey;
    private long ecuMessageVersion;
    private String id;
    private boolean flagClientDevicePublicKeyOnline;
    /**
     * serialNumber is not part of the primary key and can differ between keys that
     * hasSamePrimaryKey treats as equal.
     */
    private long serialNumber;

    private String serviceUUID;
    private String sharedDeviceId;

    /**
     * Fully qualified although ModuleType is also imported, so either form names the same type.
     */
    private com.solraria.kaas.core.repository.entity.ModuleType sharedDeviceModuleType;
    private String sharedDevicePublicKey;
    private String signatureMiddleware;
    private int slotId;
    /**
     * Joda DateTime values, and nothing here checks that the start date precedes the end date or
     * that either is set.
     */
    private DateTime validityEndDate;
    private DateTime validityStartDate;
    private long virtualKeyVersion;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getClientDeviceActionsAllowed() {
        return clientDeviceActionsAllowed;
    }

    public int getClientDeviceNumberOfActionsAllowed() {
        return clientDeviceNumberOfActionsAllowed;
    }

    public String getDeviceFilterKey() {
        return deviceFilterKey;
    }

    public long getEcuMessageVersion() {
        return ecuMessageVersion;
    }

    public String getId() {
        return id;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public com.solraria.kaas.core.repository.entity.ModuleType getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    public String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    public String getSignatureMiddleware() {
        return signatureMiddleware;
    }

    public int getSlotId() {
        return slotId;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public long getVirtualKeyVersion() {
        return virtualKeyVersion;
    }

    /**
     * Two keys match only when their id strings are equal and their online flags agree, so the
     * same id with opposite flags counts as two keys: id "a" with true against id "a" with false
     * gives false. This instance's id and the argument must be non-null, or a NullPointerException
     * is thrown.
     */
    public boolean hasSamePrimaryKey(VirtualKey anotherVirtualKey) {
        return id.equals(anotherVirtualKey.getId()) && flagClientDevicePublicKeyOnline == anotherVirtualKey.isFlagClientDevicePublicKeyOnline();
    }

    public boolean isFlagClientDevicePublicKeyOnline() {
        return flagClientDevicePublicKeyOnline;
    }

    /**
     * Setters accept any value, including null, and replace the previous one without notice.
     */
    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setClientDeviceActionsAllowed(String clientDeviceActionsAllowed) {
        this.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
    }

    public void setClientDeviceNumberOfActionsAllowed(int clientDeviceNumberOfActionsAllowed) {
        this.clientDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
    }

    public void setDeviceFilterKey(String deviceFilterKey) {
        this.deviceFilterKey = deviceFilterKey;
    }

    public void setEcuMessageVersion(long ecuMessageVersion) {
        this.ecuMessageVersion = ecuMessageVersion;
    }

    public void setFlagClientDevicePublicKeyOnline(boolean flagClientDevicePublicKeyOnline) {
        this.flagClientDevicePublicKeyOnline = flagClientDevicePublicKeyOnline;
    }

    /**
     * Changing the id changes which keys hasSamePrimaryKey matches from then on.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public void setSharedDeviceModuleType(com.solraria.kaas.core.repository.entity.ModuleType sharedDeviceModuleType) {
        this.sharedDeviceModuleType = sharedDeviceModuleType;
    }

    public void setSharedDevicePublicKey(String sharedDevicePublicKey) {
        this.sharedDevicePublicKey = sharedDevicePublicKey;
    }

    public void setSignatureMiddleware(String signatureMiddleware) {
        this.signatureMiddleware = signatureMiddleware;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setValidityEndDate(DateTime validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public void setValidityStartDate(DateTime validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    public void setVirtualKeyVersion(long virtualKeyVersion) {
        this.virtualKeyVersion = virtualKeyVersion;
    }
}
