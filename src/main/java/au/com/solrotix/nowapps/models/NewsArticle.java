/*
 * Wraps one news item's JSON object. Its text fields come back trimmed, with blank values as null,
 * and its publish date is parsed with a shared formatter for day name, day, month, year, time and
 * zone.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewsArticle extends Model {
	
	/**
	 * English locale lets day and month names parse whatever the device locale is; the static
	 * block gives the formatter a calendar in the default time zone.
	 */
	private static final SimpleDateFormat _dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
	static {
		_dateFormatter.setCalendar(Calendar.getInstance(TimeZone.getDefault()));
	}

	public NewsArticle(JsonObject data) {
		super(data);
	}

	public String getTitle() {
		return getStringCleanedWithNullCheck(getData().getString("title"));
	}
	
	public String getSummary() {
		return getStringCleanedWithNullCheck(getData().getString("description"));
	}
	
	public String getSource() {
		return getStringCleanedWithNullCheck(getData().getString("source"));
	}

	/**
	 * Returns null when the date is missing or the formatter reports a parse failure.
	 */
	public Date getPublishDate() {
		Date date = null;
		try {
			String publishDateTime = getData().getString("publishDateTime");
			date = publishDateTime != null ? _dateFormatter.parse(publishDateTime) : null;
		} catch (ParseException e) {
		}
		return date;
	}
	
	public String getURL() {
		return getStringCleanedWithNullCheck(getData().getString("link"));
	}
	
	public String getImageURL() {
		return getStringCleanedWithNullCheck(getData().getString("image"));
	}
	
}
