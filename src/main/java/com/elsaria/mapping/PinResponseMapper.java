/*
 * Maps a PIN response to its JavaScript string.
 */
package com.elsaria.mapping;

import com.solraria.cosma.honda.pin.PinResponse;

public class PinResponseMapper {

	public static String convertPinResponse(PinResponse pinResponse) {
		String result;
		switch (pinResponse) {
			case PIN_OK:
				result = "pinOK";
				break;
			case PIN_NOT_GOOD:
				result = "pinNotGood";
				break;
			case GUIDANCE_TIMEOUT:
				result = "guidanceTimeout";
				break;
			case UNKNOWN_ERROR:
				result = "unknownError";
				break;
			// Constants without a case fall back to toString(), so non-null input does not throw;
			// a null response throws NullPointerException at the switch.
			default:
				result = pinResponse.toString();
		}
		return result;
	}
}
