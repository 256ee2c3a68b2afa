package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the properties document; getters read the last data passed to setData and
 * assume the nested keys exist.
 */
public class Properties extends Model {

	private Properties() {
	}

	public static Properties getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Refreshes the Properties from the API using an asynchronous HTTP request. The completion handler is invoked once
	 * the request has finished.
	 * 
	 * @param completionHandler The completion handler to be invoked once the refresh completes.
	 */
	public void refresh(final CompletionHandler<Properties> completionHandler) {
		// The handler runs even on failure; a failed request keeps the properties already held.
		HTTPClient.getInstance().getProperties(new HTTPClient.ResultHandler<JsonObject>() {

			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject data,
			        Exception error) {
				if (data != null) {
					setData(data);
				}
				if (completionHandler != null) {
					completionHandler.onComplete(Properties.this);
				}
			}
		});
	}

	/**
	 * Returns info about each of the periods.
	 * 
	 * @return See above.
	 */
	public List<PeriodInfo> getPeriodInfo() {
		// Returns a new list on each call; empty when there is no "period" array.
		List<PeriodInfo> info = new ArrayList<PeriodInfo>(4);
		JsonArray<JsonObject> periodData = getData().getArrayOfObjects("period");
		if (periodData != null) {
			for (JsonObject data : periodData) {
				info.add(new PeriodInfo(data));
			}
		}
		return info;
	}

	public String getTwitterListSlug() {
		// Throws if the "twitter" object is absent, as do the other nested getters.
		return getData().getObject("twitter").getString("listSlug");
	}

	public String getGoogleDFPPrefix() {
		return getData().getObject("advertising").getObject("googleDFP").getString("prefix");
	}

	public int getLastHomeAwayRound() {
		// Reads only the first element of the "lastHomeAwayRound" array.
		return getData().getArray("lastHomeAwayRound").getInt(0);
	}

	/**
	 * Holder class defers creating the instance until getInstance is first called, with
	 * thread-safe initialisation.
	 */
	private static class SingletonHolder {

		public static final Properties INSTANCE = new Properties();
	}

	/**
	 * Inner class, so each instance keeps a reference to the Properties singleton.
	 */
	public class PeriodInfo extends Model {

		public PeriodInfo(JsonObject data) {
			super(data);
		}

		public String getBriefName() {
			return getData().getObject("name").getString("brief");
		}

		public String getShortName() {
			return getData().getObject("name").getString("short");
		}

		public String getLongName() {
			return getData().getObject("name").getString("long");
		}

		public String getCompletionBriefName() {
			return getData().getObject("completeName").getString("brief");
		}

		public String getCompletionShortName() {
			return getData().getObject("completeName").getString("short");
		}

		public String getCompletionLongName() {
			return getData().getObject("completeName").getString("long");
		}

		public int getDefaultSeconds() {
			return getData().getInt("defaultSeconds");
		}
	}
}
