/*
 * Gson-bound response holding the updated virtual key under "virtualKey", plus the inherited code
 * and message; it has the same shape as the create and revoke responses.
 */
package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UpdateVirtualKeyJsonResponse extends BaseJsonResponse {

    public com.solraria.kaas.core.repository.net.sharing.VirtualKeyDetails getVirtualKey() {
        return virtualKeysJson;
    }

    @SerializedName("virtualKey")
    private com.solraria.kaas.core.repository.net.sharing.VirtualKeyDetails virtualKeysJson;
}
