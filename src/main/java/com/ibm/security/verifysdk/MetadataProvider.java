package com.ibm.security.verifysdk;

import java.util.List;
import java.util.Map;

/**
 * Service metadata an authenticator is built from: cloud ({@link CloudMetadata}) or on-premise
 * ({@link OnPremiseMetadata}). Members only one kind of service describes answer null (or false) for
 * the other.
 */
interface MetadataProvider {
    List<AuthenticationMethod> getAuthenticationMethods();

    String getId();

    String getServiceName();

    default String getVersionNumber() { return null; }

    default String getVersion() { return null; }

    default String[] getOptions() { return null; }

    default String[] getCapabilities() { return null; }

    default String getMessageDescription() { return null; }

    default String getMessageId() { return null; }

    default boolean hasMessageId() { return false; }

    default String getErrorDescription() { return null; }

    default String getError() { return null; }

    default boolean hasError() { return false; }

    default String getPlatform() { return null; }

    default String getAccountName() { return null; }

    default String getRegistrationUri() { return null; }

    default String getVerificationsUri() { return null; }

    default String getTokenEndpoint() { return null; }

    default String getTransactionEndpoint() { return null; }

    default Map getThemeMap() { return null; }

    default Map<String, String> getTheme() { return null; }
}
