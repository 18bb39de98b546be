package com.solraria.kaas.core.repository.net.sharing;

import com.google.gson.annotations.SerializedName;

public final class SharingCallbacks {
    @SerializedName("shared_device_id")
    private String sharedDeviceId;
    @SerializedName("encoded_command")
    private String encodedCommand;

    /**
     * onSuccess takes the shared device id and onFailure the encoded command of one ECU command.
     */
    public final void onFailure(String code) { encodedCommand = code; }
    public final void onSuccess(String code) { sharedDeviceId = code; }
}
