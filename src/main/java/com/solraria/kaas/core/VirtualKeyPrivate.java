/*
 * Carries a virtual key's identity, versions, validity and interval dates, allowed client actions,
 * shared device details and signature as a mutable bean that Android can pass between components
 * as a Parcel. writeToParcel and the parcel constructor form a matched pair. The writer emits the
 * fields in a fixed sequence, with small encodings for the boolean, the enum and the nullable
 * slot, and the constructor reads them back in that same sequence. CREATOR is the hook Android
 * calls to run that constructor.
 */
package com.solraria.kaas.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

@Keep
public class VirtualKeyPrivate implements Parcelable {

    /**
     * Android calls createFromParcel when unmarshalling a VirtualKeyPrivate; newArray only
     * allocates an array of the requested size, with every slot null.
     */
    public static final Parcelable.Creator<VirtualKeyPrivate> CREATOR = new Parcelable.Creator<VirtualKeyPrivate>() {

        public VirtualKeyPrivate createFromParcel(Parcel source) {
            return new VirtualKeyPrivate(source);
        }

        public VirtualKeyPrivate[] newArray(int size) {
            return new VirtualKeyPrivate[size];
        }
    };

    private String id;
    private String bluetoothName;
    private long ecuMessageVersion;
    private boolean flagClientDevicePublicKeyOnline;
    private String clientDeviceActionsAllowed;
    private int clientDeviceNumberOfActionsAllowed;
    private ModuleType sharedDeviceModuleType;
    /**
     * Boxed so that a missing slot can be null; the parcel format stores this field as text so
     * that the null survives.
     */
    private Integer slotId;
    private String sharedDeviceId;
    private String sharedDevicePublicKey;
    private String serviceUUID;
    private long serialNumber;
    private DateTime validityStartDate;
    private DateTime validityEndDate;
    private DateTime intervalStartDate;
    private DateTime intervalEndDate;
    private String signatureMiddleware;
    private long virtualKeyVersion;
    private String deviceFilterKey;

    public VirtualKeyPrivate() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or moving
     * a field on one side but not the other shifts every later read onto the wrong data.
     */
    protected VirtualKeyPrivate(Parcel parcel) {
        id = parcel.readString();
        sharedDeviceId= parcel.readString();
        bluetoothName = parcel.readString();
        ecuMessageVersion = parcel.readLong();
        virtualKeyVersion = parcel.readLong();
        serialNumber = parcel.readLong();
        // Dates go through Java serialization, so a null date written by writeToParcel comes back
        // as null.
        validityStartDate =(DateTime)parcel.readSerializable();
        validityEndDate = (DateTime)parcel.readSerializable();
        intervalStartDate = (DateTime)parcel.readSerializable();
        intervalEndDate = (DateTime)parcel.readSerializable();
        // Booleans travel as a byte: 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        flagClientDevicePublicKeyOnline = parcel.readByte() != 0;
        clientDeviceActionsAllowed = parcel.readString();
        clientDeviceNumberOfActionsAllowed = parcel.readInt();
        sharedDevicePublicKey = parcel.readString();
        // The module type is stored by enum ordinal, with -1 meaning null. For example, ordinal 2
        // maps back to ModuleType.values()[2], so reordering the enum constants changes what
        // parcels already written decode to.
        int bt = parcel.readInt();
        sharedDeviceModuleType = bt == -1 ? null : ModuleType.values()[bt];
        signatureMiddleware = parcel.readString();
        deviceFilterKey = parcel.readString();
        serviceUUID = parcel.readString();
        // slotId is written with String.valueOf, which gives the text "null" for a missing slot
        // and digits such as "7" otherwise. "7" parses back to 7, while "null" restores null.
        String ii = parcel.readString();
        slotId = !ii.equals("null") ? Integer.parseInt(ii) : null;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /* Getters */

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

    public DateTime getIntervalEndDate() {
        return intervalEndDate;
    }

    public DateTime getIntervalStartDate() {
        return intervalStartDate;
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

    public ModuleType getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    public String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    public String getSignatureMiddleware() {
        return signatureMiddleware;
    }

    public Integer getSlotId() {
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

    public boolean isFlagClientDevicePublicKeyOnline() {
        return flagClientDevicePublicKeyOnline;
    }



    /** Setters **/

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

    public void setId(String id) {
        this.id = id;
    }

    public void setIntervalEndDate(DateTime intervalEndDate) {
        this.intervalEndDate = intervalEndDate;
    }

    public void setIntervalStartDate(DateTime intervalStartDate) {
        this.intervalStartDate = intervalStartDate;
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

    /**
     * Takes the type as text and stores whatever ModuleType.fromString returns for it, so the
     * getter yields the enum rather than the string passed here.
     */
    public void setSharedDeviceModuleType(String moduleType) {
        this.sharedDeviceModuleType = ModuleType.fromString(moduleType);
    }

    public void setSharedDevicePublicKey(String sharedDevicePublicKey) {
        this.sharedDevicePublicKey = sharedDevicePublicKey;
    }

    public void setSignatureMiddleware(String signatureMiddleware) {
        this.signatureMiddleware = signatureMiddleware;
    }

    public void setSlotId(Integer slotId) {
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



    /**
     * Writes this key to a parcel
     */

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must stay in step with the parcel constructor, which reads the same
        // fields in this same sequence.
        parcel.writeString(id);
        parcel.writeString(sharedDeviceId);
        parcel.writeString(bluetoothName);
        parcel.writeLong(ecuMessageVersion);
        parcel.writeLong(virtualKeyVersion);
        parcel.writeLong(serialNumber);
        parcel.writeSerializable(validityStartDate);
        parcel.writeSerializable(validityEndDate);
        parcel.writeSerializable(intervalStartDate);
        parcel.writeSerializable(intervalEndDate);
        parcel.writeByte(flagClientDevicePublicKeyOnline ? (byte) 1 : 0);
        parcel.writeString(clientDeviceActionsAllowed);
        parcel.writeInt(clientDeviceNumberOfActionsAllowed);
        parcel.writeString(sharedDevicePublicKey);
        // -1 marks a null module type; otherwise the enum ordinal is written, matching the lookup
        // in the parcel constructor.
        parcel.writeInt(sharedDeviceModuleType == null ? -1 : sharedDeviceModuleType.ordinal());
        parcel.writeString(signatureMiddleware);
        parcel.writeString(deviceFilterKey);
        parcel.writeString(serviceUUID);
        // Because slotId is an Integer, String.valueOf produces "null" for a null slot, and the
        // constructor checks for that text before parsing.
        parcel.writeString(String.valueOf(slotId));
    }


}
