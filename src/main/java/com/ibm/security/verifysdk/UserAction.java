/*
 * Actions a user can take, where toString gives each constant's code instead of its name, so deny
 * prints "USER_DENIED".
 */
package com.ibm.security.verifysdk;

public enum UserAction {
	deny("USER_DENIED"),
	markAsFraud("USER_FRAUDULENT"),
	verify("VERIFY_ATTEMPT"),
	biometricFailed("BIOMETRIC_FAILED");
	
	private final String value;
	
	UserAction(String value) {
		this.value = value;
	}
	
	@Override
	public final String toString() {
	    return value;
	}
}
