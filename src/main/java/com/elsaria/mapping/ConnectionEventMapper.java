/*
 * Maps a connection event to the string sent to JavaScript.
 */
package com.elsaria.mapping;

import com.solraria.cosma.honda.connection.ConnectionEvent;

import java.io.InvalidObjectException;

public class ConnectionEventMapper {

	public static String convertConnectionEvent(ConnectionEvent event) throws InvalidObjectException {
		// Only DEVICE_READY and DEVICE_DISCONNECTED are mapped; any other constant throws
		// InvalidObjectException, and a null event throws NullPointerException at the switch.
		switch (event) {
			case DEVICE_READY:
				return "deviceConnected";
			case DEVICE_DISCONNECTED:
				return "deviceDisconnected";
			default:
				throw new InvalidObjectException("Invalid status");
		}
	}
}
