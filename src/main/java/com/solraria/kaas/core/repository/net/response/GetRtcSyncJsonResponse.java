/*
 * Gson-bound response carrying one "ecu_message" record, which RtcSyncConverter.toRtcSync maps
 * through to an RtcSyncPrivate; it is null when the key is absent.
 */
package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GetRtcSyncJsonResponse extends BaseJsonResponse {

    public com.solraria.kaas.core.repository.net.sharing.SharedDeviceRecord getEcuMessageJson() {
        return ecuMessageJson;
    }

    @SerializedName("ecu_message")
    private com.solraria.kaas.core.repository.net.sharing.SharedDeviceRecord ecuMessageJson;
}
