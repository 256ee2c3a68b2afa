package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the analytics service's SDK (not rebuilt): hands out one tracker per tracking id
 * and sends nothing anywhere.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics _instance;

	private final Logger _logger = new Logger();
	private final HashMap<String, Tracker> _trackers = new HashMap<String, Tracker>();

	/**
	 * The context is not used here, unlike the SDK.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (_instance == null) {
			_instance = new GoogleAnalytics();
		}
		return _instance;
	}

	public Logger getLogger() {
		return _logger;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = _trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker();
			_trackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
