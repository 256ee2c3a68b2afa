/*
 * Starts the app against the local server and checks two things. Opening section 1 must show a
 * banner with the league's ad unit. Moving on to section 5 must record screen hits named with the
 * league prefix, with Settings tracked last.
 */
package au.com.solrotix.sanfl;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.google.ads.AdView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import au.com.solrotix.sanfl.activities.LaunchActivity;

public class AdsAndAnalyticsTest extends AppTestCase {
    @Test
    public void bannersUseTheLeaguesUnitAndScreensAreTrackedUnderTheLeague() throws Exception {
        Tracker tracker = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTracker("YOUR_GA_TRACKING_ID");
        // Hits are counted before launch so that only hits from this test are read below.
        int before = tracker.getHits().size();
        LaunchActivity activity = started();
        activity.selectSection(1);
        // The banner only appears once the section's view has loaded, so the test polls for it.
        waitFor("the news banner", () -> find(top(activity).getView(), AdView.class).size() > 0);
        assertEquals("/6499/sanfl.news", find(top(activity).getView(), AdView.class).get(0).getAdUnitId());

        activity.selectSection(5);
        settle();
        List<String> screens = new ArrayList<String>();
        for (Map<String, String> hit : tracker.getHits().subList(before, tracker.getHits().size())) {
            screens.add(hit.get("&cd"));
        }
        // On failure, the message lists every screen that was tracked.
        assertTrue(screens.toString(), screens.contains("SANFL: Scores (Round 3)"));
        assertEquals("SANFL: Settings", screens.get(screens.size() - 1));
    }
}
