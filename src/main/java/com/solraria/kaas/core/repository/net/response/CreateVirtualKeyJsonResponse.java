/*
 * Gson-bound response holding the single virtual key under the JSON key "virtualKey", plus the
 * inherited code and message; @Keep stops shrinking from stripping the reflected field.
 */
package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CreateVirtualKeyJsonResponse extends BaseJsonResponse {

    public com.solraria.kaas.core.repository.net.sharing.VirtualKeyDetails getVirtualKey() {
        return virtualKeysJson;
    }

    @SerializedName("virtualKey")
    private com.solraria.kaas.core.repository.net.sharing.VirtualKeyDetails virtualKeysJson;
}
