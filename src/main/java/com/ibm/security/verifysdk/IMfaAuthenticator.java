package com.ibm.security.verifysdk;

import java.util.List;
import java.util.Map;

/**
 * Defines an MFA authenticator API.
 */
public interface IMfaAuthenticator extends IAuthenticator {

    /**
     * Returns the list of available authentication methods.
     * <p>
     * @see List
     *
     * @return A list of available authentication methods.
     */
    List<AuthenticationMethod> getAvailableMethods();

    /**
     * Sets the list of available authentication methods.
     *
     * @see List
     *
     * @param jsonResponseAuthenticationMethods A list of available authentication methods response from server side.
     */
    void setAvailableMethods(List<AuthenticationMethod> jsonResponseAuthenticationMethods);

    /**
     * Returns the registered authentication methods.
     * <p>
     * @see List
     *
     * @return A list of enrolled authentication methods.
     */
    List<AuthenticationMethod> getEnrolledMethods();

    /**
     * Sets the registered authentication methods.
     *
     * @see List
     *
     * @param jsonRequestAuthenticationMethods A list of enrolled authentication methods need to build-in request data.
     */
    void setEnrolledMethods(List<AuthenticationMethod> jsonRequestAuthenticationMethods);

    /**
     * Returns the OAuth token details.
     *
     * @return The OAuth token details.
     */
    OAuthToken getOauthToken();

    /**
     * Sets the OAuth token details.
     *
     * @param oauthToken The OAuth token details.
     */
    void setOAuthToken(OAuthToken oauthToken);

    /**
     * Returns the URI for transactions.
     */
    String getTransactionUri();

    /**
     * Returns the URI for authenticator registration.
     */
    String getRegistrationUri();

    /**
     * The key name for storing the given sub type in the KeyStore.
     *
     * @param subType Sub type for the authenticator.
     * @return The fully qualified keystore entry name.
     */
    @Override
    String getKeyName(SubType subType);

    /**
     * Checks whether an authentication method of the given sub type is available.
     *
     * @param authenticationMethod Sub type of the authentication method.
     * @return True if such a method is available else false.
     */
    boolean hasAvailableMethod(SubType authenticationMethod);

    /**
     * Returns the theme object.
     *
     * @return Theme object.
     */
    @SuppressWarnings("WeakerAccess")
    Map<String, ?> getTheme();
}
