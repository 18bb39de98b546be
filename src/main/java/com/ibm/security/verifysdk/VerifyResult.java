package com.ibm.security.verifysdk;

/**
 * Marker interface for objects holding the result of an internal operation.
 */
interface VerifyResult {

}
