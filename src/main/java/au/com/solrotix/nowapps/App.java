/*
 * Application base class that, at process start, caches the context, brand settings, app version
 * and screen metrics in static fields that the rest of the app reads, then starts Urban Airship
 * push. Subclasses supply the brand through createBrandProvider, which onCreate calls before
 * anything reads App.brand. Once a TeamsUpdatedBroadcast arrives with team data loaded, the device
 * is tagged once per team for match-start pushes.
 */
package au.com.solrotix.nowapps;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.HashSet;

public abstract class App extends Application {
	public static Context context;
	public static BrandProvider brand;
	public static String revision;
	public static String version;

	public static int actionBarHeight;
	public static int statusBarHeight;
	public static int screenHeight;
	public static int screenWidth;
	public static float screenDensity;

	public static void log(Object toLog) {
	}

	private static boolean URBAN_AIRSHIP_ENABLED = true;
	private static boolean URBAN_AIRSHIP_PRODUCTION = true;
	private boolean _urbanAirshipTeamTagsSynced;

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		// Created before the Urban Airship block below, which reads its keys and GCM sender from
		// the brand.
		brand = createBrandProvider();

		// Version
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// versionCode is turned into a string, so code 42 gives revision "42". If the package
			// lookup throws, version and revision keep their previous values.
			revision = Integer.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Screen density
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenDensity = displayMetrics.density;
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// Status bar height
		int statusBarHeightID = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is absent, which leaves statusBarHeight at 0.
		if (statusBarHeightID > 0) statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightID);

		// Action bar height
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

		// Urban Airship
		if (URBAN_AIRSHIP_ENABLED) {
			AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
			options.gcmSender = App.brand.getUrbanAirshipGcmSender();
			options.transport = "gcm";
			options.developmentAppKey = App.brand.getUrbanAirshipDevAppKey();
			options.developmentAppSecret = App.brand.getUrbanAirshipDevAppSecret();
			options.productionAppKey = App.brand.getUrbanAirshipProdAppKey();
			options.productionAppSecret = App.brand.getUrbanAirshipProdAppSecret();
			options.inProduction = URBAN_AIRSHIP_PRODUCTION;
			options.developmentLogLevel = Log.VERBOSE;
			UAirship.takeOff(this, options);

			PushManager.enablePush();
			PushManager.shared().setIntentReceiver(IntentReceiver.class);

			// The Application itself is the observer, so the weak reference BroadcastCenter keeps
			// to it stays valid for the life of the process.
			BroadcastCenter.getInstance().addObserver(this, "TeamsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
				@Override
				public void onReceive(Broadcast broadcast) {
					teamsLoaded();
				}
			});
		}
	}

	protected abstract BrandProvider createBrandProvider();

	/**
	 * Truncates toward zero: 3 dips at density 1.5 is 4.5, returned as 4. Returns 0 until onCreate
	 * has set screenDensity.
	 */
	public static int toPixels(int dips) {
		return (int) (dips * screenDensity);
	}

	private void teamsLoaded() {
		// The flag limits the tag sync to at most once per process. If teams have no data yet, the
		// flag stays false and the next broadcast tries again.
		if (URBAN_AIRSHIP_ENABLED && !_urbanAirshipTeamTagsSynced && Teams.getInstance().hasData()) {
			_urbanAirshipTeamTagsSynced = true;
			HashSet<String> tags = new HashSet<String>();
			for (Team team : Teams.getInstance().allTeams()) {
				// A team ID of 7 yields the tag MatchStart_7. The HashSet drops duplicate IDs.
				tags.add("MatchStart_" + team.getTeamID());
			}

			PushManager.shared().setDeviceTagsEnabled(true);
			PushManager.shared().setTags(tags);
			PushManager.shared().updateApidIfNecessary();
		}
	}
}
