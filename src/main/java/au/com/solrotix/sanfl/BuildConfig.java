package au.com.solrotix.sanfl;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
