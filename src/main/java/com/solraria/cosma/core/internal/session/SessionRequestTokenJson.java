package com.solraria.cosma.core.internal.session;

import androidx.annotation.Keep;

import e.g.d.x.c_2;

/**
 * Entity serialized into the session request token.
 */
@Keep
public class SessionRequestTokenJson {
    // Int
    @c_2(value = "version")
    public Integer version;
    /**
     * Only version, both public keys and the phone brand, model, OS and OS version are set by
     * SessionTokenGenerator; the other fields stay null there.
     */
    @c_2(value = "offlinePublicKey")
    public String offlinePublicKey;
    @c_2(value = "onlinePublicKey")
    public String onlinePublicKey;
    @c_2(value = "phoneUniqueIdentifier")
    public String phoneUniqueIdentifier;
    @c_2(value = "sdkVersion")
    public String sdkVersion;
    @c_2(value = "phoneModel")
    public String phoneModel;
    @c_2(value = "phoneOS")
    public String phoneOS;
    @c_2(value = "phoneBrand")
    public String phoneBrand;
    @c_2(value = "phoneOSVersion")
    public String phoneOSVersion;
    // true/false
    @c_2(value = "runWithAdminRights")
    public Boolean runWithAdminRights;
    // true/false
    @c_2(value = "runOnSimulator")
    public Boolean runOnSimulator;
    // String
    @c_2(value = "pushProviderToken")
    public String pushProviderToken;
}
