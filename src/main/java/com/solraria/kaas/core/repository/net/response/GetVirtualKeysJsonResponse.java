/*
 * Gson-bound response holding the "virtualKeys" array as VirtualKeyDetails records; the getter
 * returns the stored list itself, or null when the key is absent.
 */
package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class GetVirtualKeysJsonResponse extends BaseJsonResponse {

    public List<com.solraria.kaas.core.repository.net.sharing.VirtualKeyDetails> getVirtualKeys() {
        return virtualKeysJsons;
    }

    @SerializedName("virtualKeys")
    private List<com.solraria.kaas.core.repository.net.sharing.VirtualKeyDetails> virtualKeysJsons;
}
