/*
 * Mutable holder that pairs an encoded command with a shared device id, filled through setters
 * after no-arg construction; @Keep protects it from being stripped or renamed by shrinking.
 */
package com.solraria.kaas.core;

import androidx.annotation.Keep;

@Keep
public class EcuCommandPrivate {

     private String encodedCommand;
     private String sharedDeviceId;

    public EcuCommandPrivate() {
    }

    public String getEncodedCommand() {
        return encodedCommand;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public void setEncodedCommand(String encodedCommand) {
        this.encodedCommand = encodedCommand;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }
}
