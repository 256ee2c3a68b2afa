/*
 * Per-brand settings and feature switches, supplied by an App subclass through createBrandProvider
 * and read everywhere through App.brand. Analytics reads the tracking ID, and push setup reads the
 * Urban Airship values.
 */
package au.com.solrotix.nowapps;

import android.graphics.drawable.Drawable;

public interface BrandProvider {
	Class getLaunchActivityClass();
	int getColor();
	int getLightColor();
	String getLeagueAPICode();
	String getLeagueCode();
	String getBotrPlayerCode();
	String getBotrTags();
	String getBotrClientKey();
	String getBotrClientSecret();
	String getTwitterConsumerKey();
	String getTwitterConsumerSecret();
	long getTwitterID();
	String getFacebookAppID();
	String getFlurryAPIKey();
	String getTapjoyAppID();
	String getTapjoySecretKey();
	String getHockeyAppID();
	String getGoogleAnalyticsTrackingID();
	/**
	 * The Urban Airship key and secret getters fill AirshipConfigOptions in App.onCreate. The
	 * inProduction flag set there decides which pair the library uses.
	 */
	String getUrbanAirshipDevAppKey();
	String getUrbanAirshipDevAppSecret();
	String getUrbanAirshipProdAppKey();
	String getUrbanAirshipProdAppSecret();
	String getUrbanAirshipGcmSender();
	Drawable getSplashDrawable();
	double splashFadeTime();
	boolean isAussieRules();
	boolean isRugbyLeague();
	boolean isRugbyUnion();
	boolean isFootball();
	boolean hasPeriodScores();
	boolean hasStats();
	boolean hasInjury();
	boolean hasVideo();
}
