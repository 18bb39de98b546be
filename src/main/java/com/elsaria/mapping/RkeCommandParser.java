/*
 * Parses a command string from JavaScript into an RkeCommand constant.
 */
package com.elsaria.mapping;

import com.solraria.cosma.honda.rke.RkeCommand;

import java.io.InvalidObjectException;

public class RkeCommandParser {

	/**
	 * Comparison ignores case, so "LIDOPEN" and "lidOpen" both give LID_OPEN. Unknown strings
	 * throw InvalidObjectException and null throws NullPointerException.
	 */
	public static RkeCommand parseRkeCommand(String rkeCommand) throws InvalidObjectException {

		if (rkeCommand.equalsIgnoreCase("unlock")) {
			return RkeCommand.UNLOCK;
		} else if (rkeCommand.equalsIgnoreCase("lock")) {
			return RkeCommand.LOCK;
		} else if (rkeCommand.equalsIgnoreCase("lidOpen")) {
			return RkeCommand.LID_OPEN;
		} else if (rkeCommand.equalsIgnoreCase("windowUp")) {
			return RkeCommand.WINDOW_UP;
		} else if (rkeCommand.equalsIgnoreCase("windowDown")) {
			return RkeCommand.WINDOW_DOWN;
		} else if (rkeCommand.equalsIgnoreCase("windowStop")) {
			return RkeCommand.WINDOW_STOP;
		} else if (rkeCommand.equalsIgnoreCase("guidanceDisplay")) {
			return RkeCommand.GUIDANCE_DISPLAY;
		} else {
			throw new InvalidObjectException("Invalid type");
		}
	}
}
