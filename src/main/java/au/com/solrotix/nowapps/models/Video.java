/*
 * Copies a video's title, key, date and comma-separated tag string from JSON at construction; tags
 * are split and compared only when asked.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.JsonObject;

import java.io.Serializable;
import java.util.Date;

public class Video implements Serializable {

	private String _title;
	private String _key;
	private Date _date;
	private String _tagsRaw;

	public Video(JsonObject data) {
		_title = data.getString("title");
		_key = data.getString("key");
		long timeStamp = data.getInt("date");
		// The date arrives in seconds, and multiplying the long by 1000 gives the milliseconds
		// Date expects without int overflow.
		_date = new Date(timeStamp * 1000);
		_tagsRaw = data.getString("tags");
	}

	public String getTitle() {
		return _title;
	}

	public String getKey() {
		return _key;
	}

	public Date getDate() {
		return _date;
	}

	public String getTagsRaw() {
		return _tagsRaw;
	}

	public String[] getTagsArray() {
		return getTagsRaw().split(",");
	}

	/**
	 * Compares ignoring case and surrounding spaces, so a stored tag " Goal" matches "goal".
	 */
	public boolean matchesTag(String tag) {
		for (String t : getTagsArray()) {
			if (t.trim().equalsIgnoreCase(tag.trim())) {
				return true;
			}
		}
		return false;
	}
}
