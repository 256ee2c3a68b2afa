package au.com.solrotix.nowapps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Shared helpers: JSON parsing into JsonObject/JsonArray, hashing, dates, colours and drawing.
 */
public class Utils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Parses a JSON object; null when the data is missing or is not a JSON object.
	 */
	public static JsonObject jsonToMap(byte[] data) {
		return data != null ? jsonToMap(new String(data, UTF8)) : null;
	}

	public static JsonObject jsonToMap(String json) {
		Object value = parseJson(json);
		return value instanceof JsonObject ? (JsonObject) value : null;
	}

	/**
	 * Parses a JSON array; null when the data is missing or is not a JSON array.
	 */
	public static <T> JsonArray<T> jsonToArray(byte[] data) {
		return data != null ? Utils.<T>jsonToArray(new String(data, UTF8)) : null;
	}

	@SuppressWarnings("unchecked")
	public static <T> JsonArray<T> jsonToArray(String json) {
		Object value = parseJson(json);
		return value instanceof JsonArray ? (JsonArray<T>) value : null;
	}

	/**
	 * Null text and malformed JSON both give null; the parse error is logged.
	 */
	private static Object parseJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			return convertJsonValue(new JSONTokener(json).nextValue());
		} catch (JSONException e) {
			App.log(e);
			return null;
		}
	}

	/**
	 * Nested objects and arrays become JsonObject and JsonArray all the way down; whole numbers
	 * stay Integer (Long when too large), decimals Double, and JSON null becomes null.
	 */
	@SuppressWarnings("unchecked")
	private static Object convertJsonValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) value;
			JsonObject map = new JsonObject();
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, convertJsonValue(jsonObject.get(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) value;
			JsonArray<Object> array = new JsonArray<Object>();
			for (int i = 0; i < jsonArray.length(); i++) {
				array.add(convertJsonValue(jsonArray.get(i)));
			}
			return array;
		} else if (value == JSONObject.NULL) {
			return null;
		} else if (value instanceof Long && (Long) value >= Integer.MIN_VALUE && (Long) value <= Integer.MAX_VALUE) {
			return ((Long) value).intValue();
		} else if (value instanceof Number && !(value instanceof Integer) && !(value instanceof Long)) {
			return ((Number) value).doubleValue();
		}
		return value;
	}

	/**
	 * Lower-case hex SHA-1 of the UTF-8 text, 40 characters long.
	 */
	public static String getSha1Hash(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// The 1 makes the digest read as positive. %040x pads with leading zeros, so a digest
			// starting with a zero byte still gives 40 characters.
			return String.format("%040x", new BigInteger(1, digest.digest(text.getBytes(UTF8))));
		} catch (Exception e) {
			// Null text lands here through the failed getBytes call, so it also gives null.
			return null;
		}
	}

	/**
	 * Trims the text and maps empty or all-blank results to null, as Model does.
	 */
	public static String getStringCleanedWithNullCheck(String string) {
		if (string == null) {
			return null;
		}
		string = string.trim();
		return string.length() == 0 ? null : string;
	}

	/**
	 * Same calendar day in the device's time zone; false when either date is null.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return false;
		}
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(date1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Time of day such as "7:40PM"; callers change the case.
	 */
	public static String time(Date date) {
		return new SimpleDateFormat("h:mma").format(date);
	}

	/**
	 * Countdown to a future date, such as "2d 4h", "4h 12m" or "12m"; null once the date has
	 * passed, or when there is none.
	 */
	public static String upcomingTime(Date date) {
		if (date == null) {
			return null;
		}
		long minutes = (date.getTime() - System.currentTimeMillis()) / 60000;
		if (minutes < 0) {
			return null;
		}
		// Worked example: 3000 minutes gives 3000 / 1440 = 2 days, (3000 / 60) % 24 = 2 hours, and
		// 3000 % 60 = 0 minutes, shown as "2d 2h".
		long days = minutes / (24 * 60);
		long hours = (minutes / 60) % 24;
		minutes = minutes % 60;
		if (days > 0) {
			return String.format("%dd %dh", days, hours);
		} else if (hours > 0) {
			return String.format("%dh %dm", hours, minutes);
		}
		return String.format("%dm", minutes);
	}

	/**
	 * How long ago a date was, such as "just now", "5m ago", "3h ago" or "2d ago"; a week or more
	 * back gives the date itself, such as "3 Mar 2017".
	 */
	public static String elapsedTime(Date date) {
		if (date == null) {
			return "";
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		// A date in the future gives negative minutes, which also falls under "just now".
		if (minutes < 1) {
			return "just now";
		} else if (minutes < 60) {
			return String.format("%dm ago", minutes);
		} else if (minutes < 24 * 60) {
			return String.format("%dh ago", minutes / 60);
		} else if (minutes < 7 * 24 * 60) {
			return String.format("%dd ago", minutes / (24 * 60));
		}
		return new SimpleDateFormat("d MMM yyyy").format(date);
	}

	/**
	 * The suffix alone: 1 gives "st", 2 "nd", 3 "rd", 11 to 13 "th", 21 "st".
	 */
	public static String getOrdinalStringFromInteger(int number) {
		// Only the last two digits decide: 112 gives 12 and "th", 122 gives 22 and "nd". Negatives
		// take the same suffix as their magnitude.
		int lastTwo = Math.abs(number) % 100;
		if (lastTwo >= 11 && lastTwo <= 13) {
			return "th";
		}
		switch (lastTwo % 10) {
			case 1:
				return "st";
			case 2:
				return "nd";
			case 3:
				return "rd";
			default:
				return "th";
		}
	}

	/**
	 * The colour with its alpha replaced, from 0 (clear) to 255 (opaque).
	 */
	public static int colorWithAlpha(int color, int alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int winTextColour() {
		return Color.parseColor("#222222");
	}

	public static int lossDrawTextColour() {
		return Color.parseColor("#999999");
	}

	public static int liveTextColor() {
		return Color.parseColor("#d0021b");
	}

	/**
	 * Removes the given positions, highest first so the lower ones stay put; a position past the
	 * end throws before anything is removed.
	 */
	public static void removeObjectsAtIndexes(List<?> list, Set<Integer> indexes) {
		// A Set has no order, so the positions are copied into a list and sorted descending.
		List<Integer> descending = new ArrayList<Integer>(indexes);
		Collections.sort(descending, Collections.reverseOrder());
		for (int index : descending) {
			// index is an int here, so this removes by position, not by equal object.
			list.remove(index);
		}
	}

	/**
	 * Draws one square cell per result across the rect, W green, L red and D grey with the letter
	 * in white at the given text size; a blank result leaves its cell empty.
	 */
	public static void renderStreak(String[] results, Rect rect, int textSize, Canvas canvas) {
		if (results == null || results.length == 0) {
			return;
		}
		// Float division spreads the width exactly: 100 px over 5 results gives 20 px cells.
		float cellWidth = (float) rect.width() / results.length;
		// The square is the smaller of cell width and rect height, less a 2 dp gap. In a 100 x 30
		// rect with 5 results it is 20 px minus 2 dp.
		float side = Math.min(cellWidth, rect.height()) - App.toPixels(2);
		// Centres the squares vertically in the rect.
		float top = rect.top + (rect.height() - side) / 2;

		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.WHITE);
		text.setTextSize(textSize);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setTextAlign(Paint.Align.CENTER);

		for (int i = 0; i < results.length; i++) {
			String result = results[i] == null ? "" : results[i].trim().toUpperCase();
			if (result.length() == 0) {
				continue;
			}
			// Anything that does not start with W or L is drawn grey, not only D.
			fill.setColor(result.startsWith("W") ? Color.parseColor("#2e8b3a") : result.startsWith("L") ? Color.parseColor("#c0392b") : Color.parseColor("#8a8a8a"));
			float left = rect.left + i * cellWidth + (cellWidth - side) / 2;
			canvas.drawRect(new RectF(left, top, left + side, top + side), fill);
			// ascent is negative, so subtracting half of ascent plus descent puts the glyph's
			// middle on the square's centre.
			canvas.drawText(result.substring(0, 1), left + side / 2, top + side / 2 - (text.ascent() + text.descent()) / 2, text);
		}
	}
}
