package au.com.solrotix.sanfl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import au.com.solrotix.sanfl.activities.LaunchActivity;
import standin.StandInServer;

/**
 * Starts the stand-in server on a free port and points the app's fixed hosts at it, then starts
 * the app the way Android does, from the manifest's App and LaunchActivity.
 */
public class AppHarness {
    public static final File DATA = new File("stubs/server/data");

    public static StandInServer startServer(File dataDir) throws IOException {
        StandInServer server = new StandInServer(dataDir, 0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        System.setProperty("twitter4j.restBaseURL", "http://api.twitter.com/1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", "http://api.twitter.com/oauth2/token");
        return server;
    }

    public static ActivityController<LaunchActivity> launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup();
    }

    /**
     * Runs the main looper until the condition holds, while the app's requests run on their own
     * threads; fails after 20 s.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }
}
