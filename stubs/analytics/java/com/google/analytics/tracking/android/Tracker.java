package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics service's SDK (not rebuilt): each hit it is sent, merged with the
 * values set before, is kept in memory instead of being sent.
 */
public class Tracker {
	private final Map<String, String> _values = new HashMap<String, String>();
	private final List<Map<String, String>> _hits = new ArrayList<Map<String, String>>();

	public synchronized void set(String key, String value) {
		_values.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(_values);
		hit.putAll(params);
		_hits.add(hit);
	}

	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(_hits);
	}
}
