package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics service's SDK (not rebuilt): keeps the log level it is given.
 */
public class Logger {
	public enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	private LogLevel _logLevel = LogLevel.WARNING;

	public void setLogLevel(LogLevel logLevel) {
		_logLevel = logLevel;
	}
}
