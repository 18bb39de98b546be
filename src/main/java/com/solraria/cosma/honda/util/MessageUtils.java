/*
 * Tests whether a ReceivedData payload holds a given byte at a fixed index: the action id at index
 * 0 or the status code at index 1. Both public filters delegate to the shared bounds-checked
 * comparison.
 */
package com.solraria.cosma.honda.util;

import com.solraria.cosma.core.external.ReceivedData;

public class MessageUtils {

    private static final int POSITION_STATUS_CODE = 1;
    private static final int POSITION_ACTION_ID = 0;

    public static boolean filterForActionId(final ReceivedData message, final byte actionId) {
        return filterForByteValue(message, actionId, POSITION_ACTION_ID);
    }

    private static boolean filterForByteValue(final ReceivedData message,
                                              final byte byteValue,
                                              final int position) {
        byte[] messageData = message.getData();
        // A null or too-short payload yields false instead of throwing, so a one-byte message
        // never matches a status code.
        return messageData != null
                && messageData.length > position
                && byteValue == messageData[position];
    }

    public static boolean filterForStatusCode(final ReceivedData message, final byte statusCode) {
        return filterForByteValue(message, statusCode, POSITION_STATUS_CODE);
    }

}
