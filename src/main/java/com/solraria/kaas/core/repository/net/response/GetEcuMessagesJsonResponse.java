/*
 * Gson-bound response holding the "ecu_message" array as SharedDeviceRecords; the list is null
 * when the key is absent, which EcuMessageMapper.toEntities turns into an empty list.
 */
package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class GetEcuMessagesJsonResponse extends BaseJsonResponse {

    public List<com.solraria.kaas.core.repository.net.sharing.SharedDeviceRecord> getEcuMessages() {
        return ecuMessages;
    }

    @SerializedName("ecu_message")
    private List<com.solraria.kaas.core.repository.net.sharing.SharedDeviceRecord> ecuMessages;
}
