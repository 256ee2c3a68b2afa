package au.com.solrotix.nowapps;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
