/*
 * Maps an RkeResponse to the camel-case string sent to JavaScript.
 */
package com.elsaria.mapping;

import com.solraria.cosma.honda.rke.RkeResponse;

import java.io.InvalidObjectException;

public class RkeResponseMapper {

	public static String convertRkeResponse(RkeResponse rkeResponse) throws InvalidObjectException {
		// Each listed constant has its own string; for example, ERROR_RIGHTINDEX_OUT_OF_RANGE
		// gives "errorRightindexOutOfRange". A constant without a case throws
		// InvalidObjectException.
		switch (rkeResponse) {
			case SUCCESSFUL:
				return "successful";

			case VK_EXPIRED:
				return "vkExpired";

			case RIGHT_ISSUE:
				return "rightIssue";

			case OCCURRENCE_ISSUE:
				return "occurrenceIssue";

			case ERROR_UNKNOWN:
				return "errorUnknown";
			case ERROR_SENDING_REQUEST_FAILED:
				return "errorSendingRequestFailed";
			case ERROR_RIGHTINDEX_OUT_OF_RANGE:
				return "errorRightindexOutOfRange";
			case ERROR_TIMEOUT:
				return "errorTimeout";
			case NO_SLOT_ID:
				return "noSlotId";
			case INVALID:
				return "invalid";
			default:
				throw new InvalidObjectException("Invalid response");
		}
	}

}
