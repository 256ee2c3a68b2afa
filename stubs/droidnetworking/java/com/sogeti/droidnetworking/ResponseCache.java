package com.sogeti.droidnetworking;

import android.util.LruCache;

/**
 * Part of the networking replacement: GET bodies with their entity tags, by URL, bounded in bytes.
 */
class ResponseCache {
	static class Entry {
		final String entityTag;
		final byte[] data;

		Entry(String entityTag, byte[] data) {
			this.entityTag = entityTag;
			this.data = data;
		}
	}

	private final LruCache<String, Entry> _entries;

	ResponseCache(int maxBytes) {
		_entries = new LruCache<String, Entry>(Math.max(maxBytes, 1)) {
			@Override
			protected int sizeOf(String url, Entry entry) {
				return entry.data.length + 1;
			}
		};
	}

	Entry get(String url) {
		return _entries.get(url);
	}

	void put(String url, String entityTag, byte[] data) {
		if (entityTag != null) {
			_entries.put(url, new Entry(entityTag, data));
		}
	}
}
