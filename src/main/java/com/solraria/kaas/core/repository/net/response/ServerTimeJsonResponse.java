/*
 * Gson-bound response whose "timestamp" is kept as an unparsed string; parsing is up to the
 * caller.
 */
package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ServerTimeJsonResponse extends BaseJsonResponse {

    public String getTimestamp() {
        return timestamp;
    }

    @SerializedName("timestamp")
    private String timestamp;
}
