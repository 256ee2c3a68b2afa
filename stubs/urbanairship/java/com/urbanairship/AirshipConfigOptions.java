package com.urbanairship;

import android.content.Context;

/**
 * Stand-in for the push service's SDK (not rebuilt): the options the app takes off with.
 */
public class AirshipConfigOptions {
	public String gcmSender;
	public String transport;
	public String developmentAppKey;
	public String developmentAppSecret;
	public String productionAppKey;
	public String productionAppSecret;
	public boolean inProduction;
	public int developmentLogLevel;

	/**
	 * Unlike the SDK, which reads airshipconfig.properties from assets, this ignores the context
	 * and returns blank options.
	 */
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
