/*
 * Drives the launch activity under Robolectric against the test server, whose request log is a
 * list of "HOST PATH" strings. The first test waits for the sections built from the fetched data
 * and checks their titles, the action-bar title and the match-list request. It then checks that a
 * pause and resume sends a new ping, and that pushing a screen hides the drawer indicator until
 * Back pops it. The second test starts with the server stopped, expects the retry message and no
 * sections, then restarts the server and lets time pass so a retry can build them.
 */
package au.com.solrotix.sanfl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import au.com.solrotix.nowapps.fragments.AboutFragment;
import au.com.solrotix.nowapps.fragments.NavigationFragment;
import au.com.solrotix.nowapps.fragments.SettingsFragment;
import au.com.solrotix.sanfl.activities.LaunchActivity;

public class StartTest extends AppTestCase {
    @Test
    public void launchesIntoScoresWithTheSectionsInTheDrawerAndBackPopsAPushedScreen() throws Exception {
        ActivityController<LaunchActivity> controller = launch();
        LaunchActivity activity = controller.get();
        // Sections exist only once the data has arrived, so the test waits for at least one before
        // settling and reading titles.
        waitFor("the sections", () -> activity.getSections().size() > 0);
        settle();

        List<String> titles = new ArrayList<String>();
        for (NavigationFragment section : activity.getSections()) {
            titles.add(section.getRootFragment().getTitle());
        }
        // The brand has no video, so its section is left out.
        assertEquals(List.of("Scores", "News", "Twitter", "Ladder", "Tipping", "Settings"), titles);
        assertEquals("Scores", activity.getSupportActionBar().getTitle());
        assertTrue(server.getRequests().contains("api.nowapps.com.au /v1/sanfl/2026/match.json"));

        // Resuming pings the server again and fetches who is online.
        int pings = count("useronline");
        controller.pause().resume();
        waitFor("a ping on resume", () -> count("useronline") > pings);

        // Index 5 is the sixth entry of the titles asserted above, Settings.
        activity.selectSection(5);
        settle();
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        activity.getCurrentSection().pushFragment(new AboutFragment());
        settle();
        assertEquals("About", activity.getSupportActionBar().getTitle());
        // The assertions after Back check that the indicator is enabled again once the pushed
        // screen is popped.
        assertFalse(activity.getDrawerToggle().isDrawerIndicatorEnabled());

        activity.onBackPressed();
        settle();
        assertTrue(top(activity) instanceof SettingsFragment);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getDrawerToggle().isDrawerIndicatorEnabled());
    }

    @Test
    public void withoutTheServerItSaysSoAndTriesAgain() throws Exception {
        server.stop();
        LaunchActivity activity = launch().get();
        // Matched as a substring of the window's texts, newline and ellipsis included, so any
        // change to the message wording breaks this wait.
        waitFor("the message", () -> texts(activity.getWindow().getDecorView()).contains("Unable to reach the server.\nTrying again\u2026"));
        assertTrue(activity.getSections().isEmpty());

        startServer(DATA);
        // Moves the paused main looper's clock on by 5 s, so work posted with a delay of up to
        // that long, such as a retry, can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("the sections", () -> activity.getSections().size() > 0);
    }

    /**
     * Counts log entries containing the given text; "usersonline" does not contain "useronline",
     * so fetches of the counts are not mistaken for pings.
     */
    private int count(String part) {
        int count = 0;
        for (String request : server.getRequests()) {
            if (request.contains(part)) count++;
        }
        return count;
    }
}
