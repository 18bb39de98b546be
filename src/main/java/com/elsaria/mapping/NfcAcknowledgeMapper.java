/*
 * Turns an NFC acknowledge into a map holding string type and status values for JavaScript.
 */
package com.elsaria.mapping;

import com.solraria.cosma.honda.nfc.NfcAcknowledge;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class NfcAcknowledgeMapper {

	public static WritableMap convertNfcAcknowledge(NfcAcknowledge nfcAcknowledge) {
		WritableMap acknowledge = Arguments.createMap();

		// Stays "" when the type matches neither ACTION nor START, so the key is still written.
		String type = "";
		if (nfcAcknowledge.getAckType().equals(NfcAcknowledge.Type.ACTION)) {
			type = "action";
		} else if (nfcAcknowledge.getAckType().equals(NfcAcknowledge.Type.START)) {
			type = "start";
		}

		String status = "";
		// getAckType and getStatus must be non-null because equals is called on them. The success
		// value is spelled "operationSuccessfull", which is the string JavaScript receives.
		if (nfcAcknowledge.getStatus().equals(NfcAcknowledge.Status.TLS_AUTH_FAILED)) {
			status = "tlsAuthFailed";
		} else if (nfcAcknowledge.getStatus().equals(NfcAcknowledge.Status.OPERATION_FAILED)) {
			status = "operationFailed";
		} else if (nfcAcknowledge.getStatus().equals(NfcAcknowledge.Status.OPERATION_SUCCESSFUL)) {
			status = "operationSuccessfull";
		}

		acknowledge.putString("type", type);
		acknowledge.putString("status", status);

		return acknowledge;
	}
}
