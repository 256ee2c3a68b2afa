/*
 * Wraps Google Analytics in a lazily created singleton. configure sets the library's log level to
 * errors and builds a tracker from the brand's tracking ID. trackScreen then sends one app-view
 * hit per screen. configure must run after App has set context and brand, and before any
 * trackScreen call, because _gaTracker is only assigned there.
 */
package au.com.solrotix.nowapps;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class AnalyticsManager {
	private Tracker _gaTracker;
	private static final boolean FLURRY_ANALYTICS_ENABLED = false;
	private static final boolean GOOGLE_ANALYTICS_ENABLED = true;

	private static class SingletonHolder {
		public static final AnalyticsManager INSTANCE = new AnalyticsManager();
	}

	public static AnalyticsManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private AnalyticsManager() {
	}

	public void configure() {
		if (GOOGLE_ANALYTICS_ENABLED) {
			GoogleAnalytics.getInstance(App.context).getLogger().setLogLevel(Logger.LogLevel.ERROR);
			_gaTracker = GoogleAnalytics.getInstance(App.context).getTracker(App.brand.getGoogleAnalyticsTrackingID());
		}
	}

	public void trackScreen(String screenName) {
		// Google Analytics (Universal Analytics)
		if (GOOGLE_ANALYTICS_ENABLED) {
			// &cd is the screen-name field. set keeps it on the tracker, so it applies to this hit
			// and to later ones. League code ABC and screen Ladder give "ABC: Ladder".
			_gaTracker.set("&cd", String.format("%s: %s", App.brand.getLeagueCode(), screenName));
			_gaTracker.send(MapBuilder.createAppView().build());
		}
	}
}
