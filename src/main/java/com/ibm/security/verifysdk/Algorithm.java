package com.ibm.security.verifysdk;

/**
 * The signature algorithm used to digitally sign MFA transactions by the Mobile Authenticator.
 */
public enum Algorithm {

    /**
     * Built with the one-argument constructor, so digest and padding stay null for this constant.
     */
    @Deprecated
    SHA1("SHA1"),

    RSASHA256("SHA256withRSA", "SHA-256", "PKCS1"),

    RSASHA512("SHA512withRSA", "SHA-512", "PKCS1"),

    SHA1withRSA("SHA1withRSA", "SHA-1", "PKCS1"),

    /**
     * Used for SHA256 signature.
     *
     */
    SHA256withRSA("SHA256withRSA", "SHA-256", "PKCS1"),

    /**
     * Used for SHA512 signature.
     *
     */
    SHA512withRSA("SHA512withRSA", "SHA-512", "PKCS1");

    /**
     * getAlgorithm returns this name. RSASHA256 and SHA256withRSA hold identical values, as do
     * RSASHA512 and SHA512withRSA.
     */
    final String algorithm;
    String digest;
    String padding;

    Algorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    Algorithm(String algorithm, String digest, String padding) {
        this.algorithm = algorithm;
        this.digest = digest;
        this.padding = padding;
    }

    final public String getAlgorithm() {
        return algorithm;
    }
}
