/*
 * Parses a log level name from JavaScript into a Plop priority.
 */
package com.elsaria.mapping;

import com.solraria.kaas.logging.Plop;

import java.io.InvalidObjectException;

public class LoggerLevelParser {

	/**
	 * Matching ignores case, so "DEBUG" and "debug" agree, and "warning", not "warn", gives WARN.
	 * Unknown names throw InvalidObjectException and null throws NullPointerException.
	 */
	public static Plop.Priority parseLoggerLevel(String loggerLevel) throws InvalidObjectException {
		if (loggerLevel.equalsIgnoreCase("verbose")) {
			return Plop.Priority.VERBOSE;
		} else if (loggerLevel.equalsIgnoreCase("debug")) {
			return Plop.Priority.DEBUG;
		} else if (loggerLevel.equalsIgnoreCase("info")) {
			return Plop.Priority.INFO;
		} else if (loggerLevel.equalsIgnoreCase("warning")) {
			return Plop.Priority.WARN;
		} else if (loggerLevel.equalsIgnoreCase("error")) {
			return Plop.Priority.ERROR;
		} else if (loggerLevel.equalsIgnoreCase("none")) {
			return Plop.Priority.NONE;
		} else {
			throw new InvalidObjectException("Invalid logger level");
		}
	}

}
