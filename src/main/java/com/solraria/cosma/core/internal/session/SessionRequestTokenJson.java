/*
 * JSON shape of the session request token, with Gson names that match the field names.
 * SessionTokenGenerator fills in the version, both public keys, brand, model, OS and OS version.
 * The remaining fields stay null and are left out by Gson's default serialization.
 */
package com.solraria.cosma.core.internal.session;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Entity serialized into the session request token.
 */
@Keep
public class SessionRequestTokenJson {
    // Int
    @SerializedName(value = "version")
    public Integer version;
    /**
     * Holds an empty string rather than null when no offline key was generated, so this key always
     * appears in the JSON.
     */
    @SerializedName(value = "offlinePublicKey")
    public String offlinePublicKey;
    @SerializedName(value = "onlinePublicKey")
    public String onlinePublicKey;
    @SerializedName(value = "phoneUniqueIdentifier")
    public String phoneUniqueIdentifier;
    @SerializedName(value = "sdkVersion")
    public String sdkVersion;
    @SerializedName(value = "phoneModel")
    public String phoneModel;
    @SerializedName(value = "phoneOS")
    public String phoneOS;
    @SerializedName(value = "phoneBrand")
    public String phoneBrand;
    @SerializedName(value = "phoneOSVersion")
    public String phoneOSVersion;
    // true/false
    @SerializedName(value = "runWithAdminRights")
    public Boolean runWithAdminRights;
    // true/false
    @SerializedName(value = "runOnSimulator")
    public Boolean runOnSimulator;
    // String
    @SerializedName(value = "pushProviderToken")
    public String pushProviderToken;
}
