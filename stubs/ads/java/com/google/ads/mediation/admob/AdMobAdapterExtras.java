package com.google.ads.mediation.admob;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad service's SDK (not rebuilt): key-value extras sent with a request.
 */
public class AdMobAdapterExtras {
	private final Map<String, Object> _extras = new HashMap<String, Object>();

	public AdMobAdapterExtras addExtra(String key, Object value) {
		_extras.put(key, value);
		return this;
	}

	public Map<String, Object> getExtras() {
		return _extras;
	}
}
