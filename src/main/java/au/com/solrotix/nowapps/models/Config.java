/*
 * Holds the league configuration JSON in a single shared instance. refresh fetches it through
 * HTTPClient and replaces the stored data only when a response body arrives. The getters read the
 * league id, long and short names and season from whatever data is held.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonObject;

public class Config extends Model {
	
	private Config() {
		// private constructor
	}
	
	public static Config getInstance() {
		// The holder class is initialised on first use, so the instance is created lazily and
		// exactly once.
		return SingletonHolder.INSTANCE;
	}

	public void refresh(final CompletionHandler<Config> completionHandler) {
		HTTPClient.getInstance().getConfig(new HTTPClient.ResultHandler<JsonObject>() {
			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject data, Exception exception) {
				// A failed request keeps the data already held before the handler is called.
				if (data != null) {
					setData(data);
				}
				if (completionHandler != null) {
					// The handler is called on failure too and receives the same instance, holding
					// the earlier data.
					completionHandler.onComplete(Config.this);
				}
			}
		});
	}
	
	public int getLeagueID() {
		return getData().getInt("id");
	}
	
	public String getName() {
		return getStringCleanedWithNullCheck(getData().getObject("name").getString("long"));
	}
	
	public String getShortName() {
		return getStringCleanedWithNullCheck(getData().getObject("name").getString("short"));
	}
	
	public int getSeason() {
		return getData().getInt("season");
	}
	
	private static class SingletonHolder {
		public static final Config INSTANCE = new Config();
	}
	
}
