/*
 * Answers the shared nowapps code's branding questions for the SANFL build with fixed values:
 * sport and feature flags, league codes, service keys and IDs, the launch activity class, and
 * colour and splash resources. The colour and splash getters read the static App.context, so it
 * must be set before they are called. Every other getter returns a constant.
 */
package au.com.solrotix.sanfl;

import android.graphics.drawable.Drawable;

import au.com.solrotix.sanfl.activities.LaunchActivity;

public class BrandProvider implements au.com.solrotix.nowapps.BrandProvider {

    @Override
    public String getHockeyAppID() {
        return "YOUR_HOCKEYAPP_ID";
    }

    /**
     * Of the four sport flags (football, Aussie rules, rugby league, rugby union), only
     * isAussieRules returns true.
     */
    @Override
    public boolean isFootball() {
        return false;
    }

    @Override
    public boolean isAussieRules() {
        return true;
    }

    @Override
    public boolean isRugbyLeague() {
        return false;
    }

    @Override
    public boolean isRugbyUnion() {
        return false;
    }

    /**
     * Of the feature switches video, injury, stats and period scores, only hasStats is on.
     */
    @Override
    public boolean hasVideo() {
        return false;
    }

    @Override
    public boolean hasInjury() {
        return false;
    }

    @Override
    public boolean hasStats() {
        return true;
    }

    @Override
    public boolean hasPeriodScores() {
        return false;
    }

    @Override
    public double splashFadeTime() {
        return 5.0;
    }

    /**
     * Upper-case league code; getLeagueAPICode below returns the same letters in lower case for
     * API use.
     */
    @Override
    public String getLeagueCode() {
        return "SANFL";
    }

    @Override
    public String getLeagueAPICode() {
        return "sanfl";
    }

    /**
     * Looks up the brand colour resource through the static App.context on every call, with no
     * caching; a null context fails here.
     */
    @Override
    public int getColor() {
        return App.context.getResources().getColor(R.color.brand_color);
    }

    @Override
    public int getLightColor() {
        return App.context.getResources().getColor(R.color.brand_light_color);
    }

    /**
     * A fixed numeric ID, widened from an int literal to the long return type.
     */
    @Override
    public long getTwitterID() {
        return 17229850;
    }

    /**
     * The credential getters from here through the player code each return a fixed string
     * unchanged.
     */
    @Override
    public String getTwitterConsumerKey() {
        return "YOUR_TWITTER_CONSUMER_KEY";
    }

    @Override
    public String getTwitterConsumerSecret() {
        return "YOUR_TWITTER_CONSUMER_SECRET";
    }

    @Override
    public String getGoogleAnalyticsTrackingID() {
        return "YOUR_GA_TRACKING_ID";
    }

    @Override
    public String getFlurryAPIKey() {
        return "YOUR_FLURRY_API_KEY";
    }

    @Override
    public String getTapjoyAppID() {
        return "YOUR_TAPJOY_APP_ID";
    }

    @Override
    public String getTapjoySecretKey() {
        return "YOUR_TAPJOY_SECRET_KEY";
    }

    @Override
    public String getFacebookAppID() {
        return "YOUR_FACEBOOK_APP_ID";
    }

    @Override
    public String getUrbanAirshipGcmSender() {
        return "YOUR_GCM_SENDER_ID";
    }

    @Override
    public String getUrbanAirshipDevAppKey() {
        return "YOUR_URBAN_AIRSHIP_DEV_APP_KEY";
    }

    @Override
    public String getUrbanAirshipDevAppSecret() {
        return "YOUR_URBAN_AIRSHIP_DEV_APP_SECRET";
    }

    @Override
    public String getUrbanAirshipProdAppKey() {
        return "YOUR_URBAN_AIRSHIP_PROD_APP_KEY";
    }

    @Override
    public String getUrbanAirshipProdAppSecret() {
        return "YOUR_URBAN_AIRSHIP_PROD_APP_SECRET";
    }

    @Override
    public String getBotrClientKey() {
        return "YOUR_BOTR_CLIENT_KEY";
    }

    @Override
    public String getBotrClientSecret() {
        return "YOUR_BOTR_CLIENT_SECRET";
    }

    /**
     * The tag string is the same as the league code, SANFL.
     */
    @Override
    public String getBotrTags() {
        return "SANFL";
    }

    @Override
    public String getBotrPlayerCode() {
        return "YOUR_BOTR_PLAYER_CODE";
    }

    /**
     * Points the shared launch flow at this package's LaunchActivity, which adds nothing to the
     * nowapps one it extends.
     */
    @Override
    public Class getLaunchActivityClass() {
        return LaunchActivity.class;
    }

    /**
     * Resolves the splash drawable through App.context each time it is asked, so the same context
     * precondition applies.
     */
    @Override
    public Drawable getSplashDrawable() {
        return App.context.getResources().getDrawable(R.drawable.splash);
    }
}
