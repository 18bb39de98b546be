package com.solraria.kaas.core.repository.net.response;

import com.google.gson.annotations.SerializedName;

public class BaseJsonResponse {

    // Prefers code, falls back to errorId; -1 when neither is present.
    public Integer getCode() {
        // Example: {"errorId": 7} gives 7, while {"code": 0, "errorId": 7} gives 0.
        if (this.code == null && this.errorId == null) {
            return -1;
        } else if (this.code != null) {
            return this.code;
        } else {
            return this.errorId;
        }
    }

    // Prefers message, falls back to error; a default text when neither is present.
    public String getMessage() {
        if (this.message == null && this.error == null) {
            return "Unknown error";
        } else if (this.message != null) {
            return this.message;
        } else {
            return this.error;
        }
    }

    /**
     * Two naming schemes are read: code/message and errorId/error. The getters merge each pair.
     */
    @SerializedName("code")
    Integer code;

    @SerializedName("error")
    String error;

    @SerializedName("errorId")
    Integer errorId;

    @SerializedName("message")
    String message;
}
