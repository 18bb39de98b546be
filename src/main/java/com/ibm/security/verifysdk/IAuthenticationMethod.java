package com.ibm.security.verifysdk;

import java.util.List;
import java.util.Map;

/**
 * Interface defining a generic authentication method.
 */
public interface IAuthenticationMethod {
    /**
     * The enrollment URI for the authentication method.
     *
     * @return The enrollment URI for the authentication method.
     */
    String getEnrollmentUri();

    /**
     * The algorithm for the authentication method.
     *
     * @return Algorithm.
     */
    String getAlgorithm();

    /**
     * The list of supportedAlgorithms for the authentication method.
     *
     * @return Supported algorithms.
     */
    List<String> getSupportedAlgorithms();

    /**
     * Flag indicating if the authentication method is enabled.
     *
     * @return True if the authentication method is enabled else false.
     */
    boolean isEnabled();

    /**
     * Returns additional data for the authentication method.
     *
     * @return A map of key-value objects containing additional data
     * for the authentication method.
     */
    Map getAdditionalData();
}
