/*
 * Maps a WarningTimerResult to the string returned to JavaScript.
 */
package com.elsaria.mapping;

import com.solraria.cosma.honda.vehiclewarning.WarningTimerResult;

import java.io.InvalidObjectException;

public class WarningTimerResultMapper {

	public static String convertWarningTimerResult(WarningTimerResult warningTimerResult) throws InvalidObjectException {
		// ERROR_VALUE_OUT_OF_RANGE becomes "valueOutOfRange" without an error prefix; unlisted
		// constants throw InvalidObjectException.
		switch (warningTimerResult) {
			case SUCCESSFUL:
				return "successful";

			case ERROR_VALUE_OUT_OF_RANGE:
				return "valueOutOfRange";

			case ERROR:
				return "error";

			default:
				throw new InvalidObjectException("Invalid result");
		}
	}

}
