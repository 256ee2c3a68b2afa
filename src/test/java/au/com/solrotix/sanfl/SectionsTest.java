/*
 * Walks the remaining sections by index: the ladder with its team order and its fallback to last
 * season's file, the tipping web page, and Settings with its options, version text, Feedback,
 * About and Debug screens and the multi-finger tap sequence that unlocks Debug. The helpers open a
 * settings option by position, read team ids from the ladder rows, and send a tap with a given
 * number of fingers.
 */
package au.com.solrotix.sanfl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.fragments.AboutFragment;
import au.com.solrotix.nowapps.fragments.DebugFragment;
import au.com.solrotix.nowapps.fragments.FeedbackFragment;
import au.com.solrotix.nowapps.views.LadderListItem;
import au.com.solrotix.sanfl.activities.LaunchActivity;

public class SectionsTest extends AppTestCase {
    @Test
    public void ladderListsTheSeasonsTeamsInOrder() throws Exception {
        LaunchActivity activity = started();
        activity.selectSection(3);
        waitFor("the ladder", () -> find(top(activity).getView(), LadderListItem.class).size() > 0);
        // Team ids are read in adapter order, which is ladder position.
        assertEquals(List.of(1, 3, 6, 4, 2, 5), ladderTeams(activity));
    }

    @Test
    public void ladderFallsBackToThePreviousSeasonWhenThisOneIsEmpty() throws Exception {
        File data = copyOfData();
        // With this season's ladder deleted from the copy, the app requests last season's, whose
        // different team order lets the wait tell which one is shown.
        assertTrue(new File(data, "api/v1/sanfl/2026/ladder.json").delete());
        startServer(data);
        LaunchActivity activity = started();
        activity.selectSection(3);
        waitFor("last season's ladder", () -> find(top(activity).getView(), LadderListItem.class).size() > 0 && ladderTeams(activity).equals(List.of(2, 5, 1, 3, 6, 4)));
        assertTrue(server.getRequests().contains("api.nowapps.com.au /v1/sanfl/2025/ladder.json"));
    }

    @Test
    public void tippingShowsTheTippingSite() throws Exception {
        LaunchActivity activity = started();
        activity.selectSection(4);
        settle();
        WebView webView = find(top(activity).getView(), WebView.class).get(0);
        assertEquals("http://m.footytips.com.au", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void settingsOpenFeedbackAndAboutAndTheFourThreeTwoOneGestureUnlocksDebug() throws Exception {
        LaunchActivity activity = started();
        activity.selectSection(5);
        settle();
        ViewGroup root = (ViewGroup) top(activity).getView();
        // The first child of the settings root is the options list, and the gesture below is sent
        // to its third child.
        ListView options = (ListView) root.getChildAt(0);
        // Two options while locked; unlocking adds Debug as a third.
        assertEquals(2, options.getAdapter().getCount());
        assertTrue(texts(root).contains("Version : 1.0.1"));

        // 4, 3, 3 starts again; then 4, 3, 2, 1 unlocks.
        for (int fingers : new int[] { 4, 3, 3, 4, 3, 2 }) {
            tap(root.getChildAt(2), fingers);
        }
        // After these six taps the last sequence still lacks its final one-finger tap, so nothing
        // is unlocked yet.
        assertEquals(2, options.getAdapter().getCount());
        tap(root.getChildAt(2), 1);
        assertEquals("Debug mode unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(3, options.getAdapter().getCount());
        assertTrue(activity.getDebugUnlocked());

        // Position 2 exists only once unlocked, so it opens Debug.
        openOption(activity, 2);
        assertTrue(top(activity) instanceof DebugFragment);
        assertTrue(texts(top(activity).getView()).get(0).contains("Version: 1.0"));
        activity.onBackPressed();
        settle();

        openOption(activity, 1);
        assertTrue(top(activity) instanceof AboutFragment);
        assertEquals("South Australian National Football League\n\nVersion 1.0.1", texts(top(activity).getView()).get(0));
        activity.onBackPressed();
        settle();

        openOption(activity, 0);
        assertTrue(top(activity) instanceof FeedbackFragment);
        find(top(activity).getView(), Button.class).get(0).performClick();
        // The feedback button starts a chooser that wraps a send intent, whose subject carries the
        // app's name and version.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("South Australian National Football League app feedback (version 1.0.1)", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Clicks the option at the position, passing it as the id as well, then settles so the new
     * fragment is on top when the caller checks.
     */
    private static void openOption(LaunchActivity activity, int position) throws Exception {
        ((ListView) ((ViewGroup) top(activity).getView()).getChildAt(0)).performItemClick(null, position, position);
        settle();
    }

    private static List<Integer> ladderTeams(LaunchActivity activity) {
        // Ladder rows are JsonArrays whose second element holds the team object.
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list = find(top(activity).getView(), se.emilsjolander.stickylistheaders.StickyListHeadersListView.class).get(0);
        List<Integer> teams = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            teams.add(((JsonObject) ((JsonArray) list.getAdapter().getItem(i)).get(1)).getObject("team").getInt("id"));
        }
        return teams;
    }

    /**
     * A tap with several fingers: each lifts in turn, the last with an up.
     */
    private static void tap(View view, int fingers) {
        long now = SystemClock.uptimeMillis();
        // Each step lifts one pointer: with 3 fingers it sends ACTION_POINTER_UP for pointer index
        // 2 over three pointers, then index 1 over two, then ACTION_UP with one pointer left.
        for (int count = fingers; count >= 1; count--) {
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                properties[i] = new MotionEvent.PointerProperties();
                properties[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                // Pointers sit 20 pixels apart on one row, starting at x=10.
                coords[i].x = 10 + 20 * i;
                coords[i].y = 10;
            }
            // The index of the pointer being lifted is shifted into the action's upper bits with
            // ACTION_POINTER_INDEX_SHIFT.
            int action = count > 1 ? MotionEvent.ACTION_POINTER_UP | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_UP;
            // Every event carries the same time, and only lifts are sent, with no down events.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
