package com.ibm.security.verifysdk;

/**
 * An enumeration describing the type of methods.
 *
 */
public enum MethodType {

    totp,
    signature,
}
