/*
 * Mutable holder for an encoded message together with its id, serial number and shared device id,
 * filled through setters after no-arg construction; @Keep shields it from shrinking and renaming.
 */
package com.solraria.kaas.core;

import androidx.annotation.Keep;

@Keep
public class EcuMessagePrivate {
     private String encodedMessage;
     /**
      * The id and serialNumber fields default to 0 until set, so an unset value cannot be told
      * apart from a real zero.
      */
     private long id;
     private long serialNumber;
     private String sharedDeviceId;

    public EcuMessagePrivate() {
    }

    public String getEncodedMessage() {
        return encodedMessage;
    }

    public long getId() {
        return id;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public void setEncodedMessage(String encodedMessage) {
        this.encodedMessage = encodedMessage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }
}
