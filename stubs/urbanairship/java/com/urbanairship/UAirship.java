package com.urbanairship;

import android.app.Application;

/**
 * Stand-in for the push service's SDK (not rebuilt): keeps the options it took off with and
 * registers with no server.
 */
public class UAirship {
	private static AirshipConfigOptions _options;

	public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
		_options = options;
	}
}
