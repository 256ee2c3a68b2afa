package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service's SDK (not rebuilt): builds a hit's parameters.
 */
public class MapBuilder {
	private final Map<String, String> _map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder._map.put("&t", "appview");
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(_map);
	}
}
