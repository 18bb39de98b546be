/*
 * Flattens a start-result container into an array of strings for JavaScript, one entry per result
 * in iteration order.
 */
package com.elsaria.mapping;

import com.solraria.cosma.ble.BleStartResult;
import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.nfc.NfcStartResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;

public class StartResultMapper {

	public static WritableArray convertStartResults(CommunicationController.StartResultContainer startResult) {

		WritableArray startResults = Arguments.createArray();

		for (CommunicationController.StartResult result : startResult.getStartResults()) {
			// Checks the generic, BLE and NFC results in turn, and anything else uses toString().
			// SUCCESSFUL followed by NfcStartResult.ERROR_NFC_DISABLED gives ["successful",
			// "errorNfcDisabled"]. ERROR_MULTIPLE_ADVERTISEMENTS_NOT_SUPPORTED maps to
			// "errorMultipleAdvertisingNotSupported".
			String resultString = result.equals(CommunicationController.DefaultStartResult.SUCCESSFUL)
					? "successful"
					: result.equals(BleStartResult.ERROR_BLUETOOTH_DISABLED)
					? "errorBluetoothDisabled"
					: result.equals(BleStartResult.ERROR_ADVERTISING_NOT_SUPPORTED)
					? "errorAdvertisingNotSupported"
					: result.equals(BleStartResult.ERROR_MULTIPLE_ADVERTISEMENTS_NOT_SUPPORTED)
					? "errorMultipleAdvertisingNotSupported"
					: result.equals(BleStartResult.ERROR_UNKNOWN)
					? "errorUnknown"
					: result.equals(NfcStartResult.ERROR_NFC_DISABLED)
					? "errorNfcDisabled"
					: result.toString();
			startResults.pushString(resultString);
		}

		return startResults;
	}
}
