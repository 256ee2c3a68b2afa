/*
 * Covers the Scores section: it opens at the current round in a ViewPager, lists that round's
 * matches under day headers followed by the bye teams and a people-online row, builds its round
 * fragments again when the teams sync again, refreshes a round's scores on a pull-down gesture and
 * opens a match when a row is tapped. A second test serves an empty fixture and checks that Scores
 * shows no rounds and no progress indicator while the ladder still works, then restores the sample
 * fixture. The helpers collect the added round fragments, count BroadcastCenter observers that
 * belong to FixtureListItem rows, and keep only views actually on screen.
 */
package au.com.solrotix.sanfl;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.fragments.FixtureDetailFragment;
import au.com.solrotix.nowapps.fragments.FixtureRoundFragment;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.views.FixtureByesListItem;
import au.com.solrotix.nowapps.views.FixtureListItem;
import au.com.solrotix.nowapps.views.FixtureListSectionHeader;
import au.com.solrotix.nowapps.views.LadderListItem;
import au.com.solrotix.nowapps.views.ProgressIndicator;
import au.com.solrotix.sanfl.activities.LaunchActivity;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class ScoresTest extends AppTestCase {
    @Test
    public void opensAtTheCurrentRoundWithMatchesByDayByesAndPeopleOnlineAndARowOpensTheMatch() throws Exception {
        // Three others are using the app.
        for (int i = 0; i < 3; i++) {
            // Each opened and closed connection to the useronline endpoint stands for one of those
            // users.
            new URL("http://api.nowapps.com.au/v1/sanfl/submission/useractivity/useronline").openStream().close();
        }
        LaunchActivity activity = started();
        // Leaving Scores and coming back builds its rounds again, with the count fetched at launch;
        // the rows that were left stop observing match stats.
        activity.selectSection(1);
        settle();
        // This is checked right after leaving, so the detached rows must already have stopped
        // observing.
        assertEquals(0, rowsObserving());
        activity.selectSection(0);
        settle();
        waitFor("the round's rows", () -> visible(activity, FixtureListItem.class).size() > 0);
        settle();

        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class).get(0);
        // Pager items count from zero, so item 2 is round 3.
        assertEquals("round 3 of 4 is current", 2, pager.getCurrentItem());

        // Teams synced again bind new rounds, which the pager shows in place of the earlier ones.
        List<FixtureRoundFragment> earlier = rounds(activity);
        assertFalse(earlier.isEmpty());
        SyncManager.getInstance().syncTeams();
        // Disjoint means no earlier fragment instance is still added, so every round was built
        // again rather than reused.
        waitFor("new rounds", () -> Collections.disjoint(earlier, rounds(activity)) && visible(activity, FixtureListItem.class).size() > 0);
        settle();

        ListView list = null;
        for (ListView view : find(pager, ListView.class)) {
            // The last list with a visible rectangle wins; pages off screen have none, which
            // leaves the current round's list.
            if (view.getGlobalVisibleRect(new Rect())) list = view;
        }
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof FixtureListItem) {
                rows.add("match " + ((FixtureListItem) row).getMatch().getMatchID());
            } else if (row instanceof FixtureListSectionHeader) {
                // Only the header's first word is kept, such as TODAY or a weekday name.
                rows.add(((FixtureListSectionHeader) row).getText().toString().split(" ")[0]);
            } else if (row instanceof FixtureByesListItem) {
                rows.add("byes");
            } else if (texts(row).size() > 0) {
                rows.add(texts(row).get(0));
            }
        }
        // The live match's day comes first (today but just after midnight); the bye teams close
        // the round.
        assertTrue(rows.get(0), rows.get(0).matches("TODAY|[A-Z][a-z]+day"));
        assertEquals("match 301", rows.get(1));
        assertEquals("match 302", rows.get(3));
        assertEquals("Teams", rows.get(4));
        assertEquals("byes", rows.get(5));
        assertTrue(rows.get(6), rows.get(6).matches("[34] people online now"));

        // Pulling the round down from its top refreshes its scores once; the header shows meanwhile.
        PullToRefreshLayout pull = (PullToRefreshLayout) list.getParent();
        View header = activity.getPullToRefreshAttacher().getHeaderView();
        int requests = server.getRequests().size();
        long time = SystemClock.uptimeMillis();
        // The drag runs from y=10 to a quarter and then half of the layout height, 50 ms apart; on
        // an 800-pixel layout that is 10, 200 and 400.
        int bottom = pull.getHeight() / 2;
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, bottom / 2, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, bottom, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 100, bottom, 0));
        // The header is already visible right after the up event, before the refresh finishes.
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor("the refresh", () -> header.getVisibility() == View.GONE);
        // Only requests made since the gesture are counted, and the round 3 scores file must be
        // among them exactly once, so one pull refreshes once.
        assertEquals(1, Collections.frequency(server.getRequests().subList(requests, server.getRequests().size()), "api.nowapps.com.au /v1/sanfl/2026/match/round-3.json"));

        int position = rows.indexOf("match 301") + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        settle();
        assertTrue(top(activity) instanceof FixtureDetailFragment);
        // The title names the teams of match 301, the row that was tapped.
        assertEquals("HAR v RDG", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aSeasonWithNoFixtureYetOpensScoresWithNoRoundsAndTheOtherSectionsWork() throws Exception {
        File data = copyOfData();
        // An empty array replaces the season's fixture in the copy, giving a season with no
        // rounds.
        Files.write(new File(data, "api/v1/sanfl/2026/match.json").toPath(), "[]".getBytes());
        startServer(data);
        LaunchActivity activity = started();
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class).get(0);
        assertEquals(0, pager.getAdapter().getCount());
        // No progress indicator means Scores is not left waiting for rounds that will never come.
        assertTrue(find(activity.getWindow().getDecorView(), ProgressIndicator.class).isEmpty());

        activity.selectSection(3);
        waitFor("the ladder", () -> find(top(activity).getView(), LadderListItem.class).size() > 0);

        // The models outlive a test: leave the sample fixture for the tests that follow.
        startServer(DATA);
        // Restoring the server is not enough, so the fixture is synced again and the wait ends
        // only once it has rounds.
        SyncManager.getInstance().syncFixture();
        waitFor("the sample fixture", () -> !Fixture.getInstance().getRounds().isEmpty());
    }

    private static List<FixtureRoundFragment> rounds(LaunchActivity activity) {
        List<FixtureRoundFragment> rounds = new ArrayList<FixtureRoundFragment>();
        // Only FixtureRoundFragment children of the top fragment that are still added count, so
        // instances no longer added are left out.
        for (android.support.v4.app.Fragment fragment : top(activity).getChildFragmentManager().getFragments()) {
            if (fragment instanceof FixtureRoundFragment && fragment.isAdded()) rounds.add((FixtureRoundFragment) fragment);
        }
        return rounds;
    }

    private static int rowsObserving() throws Exception {
        // Reads BroadcastCenter's private _observers list; setAccessible lets the field and
        // getObject be reached even where the classes are not public.
        Field observers = BroadcastCenter.class.getDeclaredField("_observers");
        observers.setAccessible(true);
        int rows = 0;
        for (Object observer : (List<?>) observers.get(BroadcastCenter.getInstance())) {
            Method owner = observer.getClass().getMethod("getObject");
            owner.setAccessible(true);
            if (owner.invoke(observer) instanceof FixtureListItem) rows++;
        }
        return rows;
    }

    /**
     * Keeps the views that are shown and have a visible rectangle, which excludes pages the pager
     * keeps off screen; it is package-visible so other tests in the package can use it.
     */
    static <T extends View> List<T> visible(LaunchActivity activity, Class<T> type) {
        List<T> visible = new ArrayList<T>();
        for (T view : find(activity.getWindow().getDecorView(), type)) {
            if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
                visible.add(view);
            }
        }
        return visible;
    }
}
