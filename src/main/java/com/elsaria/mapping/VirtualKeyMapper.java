/*
 * Converts a list of virtual keys into an array of maps for JavaScript, one map per key in list
 * order.
 */
package com.elsaria.mapping;

import com.solraria.cosma.core.external.VirtualKey;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

import org.joda.time.DateTime;

public class VirtualKeyMapper {

	public static WritableArray convertVirtualKeys(List<VirtualKey> virtualKeys) {

		WritableArray allKeys = Arguments.createArray();

		// The list must be non-null; an empty list gives an empty array.
		for (VirtualKey virtualKey : virtualKeys) {
			WritableMap jsonVirtualKey = Arguments.createMap();

			jsonVirtualKey.putString("id", virtualKey.getId());
			jsonVirtualKey
					.putString("sharedDeviceId", virtualKey.getSharedDeviceId());
			// Version and serial values go through putDouble because JavaScript has a single
			// number type.
			jsonVirtualKey.putDouble("ecuMessageVersion",
					virtualKey.getEcuMessageVersion());
			jsonVirtualKey.putDouble("virtualKeyVersion",
					virtualKey.getVirtualKeyVersion());
			jsonVirtualKey.putDouble("serialNumber", virtualKey.getSerialNumber());
			jsonVirtualKey.putString("clientDeviceActionsAllowed",
					virtualKey.getClientDeviceActionsAllowed());
			jsonVirtualKey.putBoolean("flagClientDevicePublicKeyOnline",
					virtualKey.isFlagClientDevicePublicKeyOnline());
			jsonVirtualKey.putInt("clientDeviceNumberOfActionsAllowed",
					virtualKey.getClientDeviceNumberOfActionsAllowed());
			jsonVirtualKey
					.putString("sharedDevicePublicKey", virtualKey.getSharedDevicePublicKey());
			jsonVirtualKey.putString("signatureMiddleware", virtualKey.getSignatureMiddleware());
			// Both dates go through formatDate, so JavaScript receives ISO 8601 strings with
			// milliseconds and offset, following the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZZ.
			jsonVirtualKey.putString("validityStartDate", formatDate(virtualKey.getValidityStartDate()));
			jsonVirtualKey.putString("validityEndDate", formatDate(virtualKey.getValidityEndDate()));

			allKeys.pushMap(jsonVirtualKey);
		}

		return allKeys;
	}

	/**
	 * ISODateTimeFormat.dateTime() sets no zone of its own, so the printed offset is that of the
	 * DateTime's own zone.
	 */
	private static String formatDate(DateTime time) {
		return org.joda.time.format.ISODateTimeFormat.dateTime().print(time);
	}
}
