package com.elsaria.mapping;

import com.solraria.kaas.logging.Plop;

import java.io.InvalidObjectException;

public class LoggerLevelParser {

	/**
	 * Matching ignores case, and "warning", not "warn", maps to WARN. Unknown text throws
	 * InvalidObjectException, and a null argument throws NullPointerException.
	 */
	public static Plop.a_2 parseLoggerLevel(String loggerLevel) throws InvalidObjectException {
		if (loggerLevel.equalsIgnoreCase("verbose")) {
			return Plop.a_2.VERBOSE;
		} else if (loggerLevel.equalsIgnoreCase("debug")) {
			return Plop.a_2.DEBUG;
		} else if (loggerLevel.equalsIgnoreCase("info")) {
			return Plop.a_2.INFO;
		} else if (loggerLevel.equalsIgnoreCase("warning")) {
			return Plop.a_2.WARN;
		} else if (loggerLevel.equalsIgnoreCase("error")) {
			return Plop.a_2.ERROR;
		} else if (loggerLevel.equalsIgnoreCase("none")) {
			return Plop.a_2.NONE;
		} else {
			throw new InvalidObjectException("Invalid logger level");
		}
	}

}
