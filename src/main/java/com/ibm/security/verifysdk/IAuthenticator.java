package com.ibm.security.verifysdk;

import android.os.Parcelable;

/**
 * Defines an authenticator API.
 */
public interface IAuthenticator extends Parcelable {

    /**
     * Given a key name, returns the fully qualified keystore alias.
     *
     * @param keyName Name of the key.
     * @return Fully qualified keystore alias.
     */
    String getKeyName(SubType keyName);

    /**
     * Local identifier for the authenticator.
     *
     * @return Local identifier for the authenticator.
     */
    String getIdentifier();

    /**
     * Display name for the authenticator.
     *
     * @return Display name for the authenticator.
     */
    String getName();

    /**
     * The associated account name for the authenticator.
     *
     * @return The associated account name for the authenticator.
     */
    String getAccountName();

    /**
     * Sets the associated account name for the authenticator.
     * <p>
     * Note: consider internationalization of special characters.
     *
     * @param accountName The associated account name for the authenticator.
     * @throws IllegalArgumentException If accountName (argument 1) is null.
     */
    void setAccountName(String accountName);

    /**
     * Serialize to JSON.
     *
     * @return Json String representation of this object.
     */
    String serializeToJson();

    /**
     * Serialize to JSON.
     *
     * @param includeSecretData flag to indicate include secrets.
     * @return Json String representation of this object.
     */
    String serializeToJson(boolean includeSecretData);
}
