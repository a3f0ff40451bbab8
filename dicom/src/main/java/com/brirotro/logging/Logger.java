package com.brirotro.logging;

/**
 * The logger DicomHelper reports removed data elements to. Each message goes to
 * java.util.logging under this logger's name.
 */
public class Logger {

	private java.util.logging.Logger mLogger;

	public Logger(String name) {
		mLogger = java.util.logging.Logger.getLogger(name);
	}

	public void info(String message) {
		mLogger.info(message);
	}
}
