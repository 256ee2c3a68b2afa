/*
 * Exercises the detail screen of round 3's first match: its three mode tabs, the play-by-play list
 * with its viewer-count footer and odds, a live update through MatchStatsUpdatedBroadcast, player
 * filtering and sorting by the section header's buttons, and the team stats table. It also checks
 * that SyncManager records the viewed match while the screen is open and resets it to 0 on back,
 * and that a missing team stats file shows a message that takes up space. The helpers read rows
 * straight from adapters, where each player row is a JsonArray whose first element holds a team
 * id.
 */
package au.com.solrotix.sanfl;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.fragments.FixtureDetailFragment;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.views.FooterInfoMessage;
import au.com.solrotix.nowapps.views.ListView;
import au.com.solrotix.nowapps.views.MatchDetailModeSelectorTab;
import au.com.solrotix.nowapps.views.MatchStatsEventView;
import au.com.solrotix.nowapps.views.MatchStatsScoresHeader;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.PlayerStatsListSectionHeader;
import au.com.solrotix.nowapps.views.TeamStatsListItem;
import au.com.solrotix.sanfl.activities.LaunchActivity;

public class MatchDetailTest extends AppTestCase {
    @Test
    public void showsTheMatchThenPlayersFilteredAndSortedThenTeams() throws Exception {
        LaunchActivity activity = started();
        // Pushing the fragment onto the current section opens the match without going through the
        // fixture list; 301 is that match's id, as asserted below.
        activity.getCurrentSection().pushFragment(new FixtureDetailFragment(Fixture.getInstance().getRound(3).getMatches().get(0)));
        waitFor("the play-by-play", () -> find(view(activity), MatchStatsEventView.class).size() > 0);
        assertEquals(301, SyncManager.getInstance().getCurrentlyViewedMatchID());

        List<String> tabs = new ArrayList<String>();
        for (MatchDetailModeSelectorTab tab : find(view(activity), MatchDetailModeSelectorTab.class)) {
            tabs.add(texts(tab).get(0));
        }
        assertEquals(List.of("MATCH", "PLAYERS", "TEAMS"), tabs);
        List<String> texts = texts(view(activity));
        assertTrue(texts.toString(), texts.contains("Play-by-Play"));
        android.widget.ListView matchList = find(view(activity), ListView.class).get(0).getWrappedList();
        FooterInfoMessage footer = null;
        // Each row is built with getView rather than taken from the screen, so the footer is found
        // even if it is scrolled out of sight.
        for (int i = 0; i < matchList.getAdapter().getCount(); i++) {
            View row = matchList.getAdapter().getView(i, null, matchList);
            if (row instanceof FooterInfoMessage) footer = (FooterInfoMessage) row;
        }
        // The pattern accepts both "1 person" and "N people", so the test does not depend on the
        // exact viewer count.
        assertTrue(footer.getLabel().getText().toString().matches("\\d+ (person|people) watching this match now"));

        // Stats with new odds rebuild the list, and its odds row shows them.
        assertEquals(List.of("$1.65", "$2.25"), odds(activity));
        // Fetches the same match JSON the app reads and edits only the home h2h value, so the
        // broadcast stats differ from the shown ones in that one field.
        String json = new String(new URL("http://api.nowapps.com.au/v1/sanfl/2026/match/match-301.json").openStream().readAllBytes(), "UTF-8");
        JsonObject changed = Utils.jsonToArray(json.replace("\"h2h\":1.65", "\"h2h\":3.1")).getObject(0);
        changed.setEntityTag("changed");
        BroadcastCenter.getInstance().postBroadcast("MatchStatsUpdatedBroadcast", new MatchStats(changed));
        settle();
        // The new odds of 3.1 are shown with two decimals as $3.10, and the away odds stay at
        // $2.25.
        assertEquals(List.of("$3.10", "$2.25"), odds(activity));

        // A header that showed the match before the start shows the scores once it is under way.
        MatchStatsScoresHeader scoresHeader = new MatchStatsScoresHeader(activity);
        scoresHeader.setMatch(Fixture.getInstance().getRound(3).getMatches().get(1));
        scoresHeader.updateTimeLabel(Fixture.getInstance().getRound(3).getMatches().get(0));
        List<String> scores = new ArrayList<String>();
        for (TextView label : find(scoresHeader, TextView.class)) {
            // Only visible labels made entirely of digits are counted, so a count of two means
            // both teams' scores are showing.
            if (label.getVisibility() == View.VISIBLE && label.getText().toString().matches("\\d+")) scores.add(label.getText().toString());
        }
        assertEquals(2, scores.size());

        find(view(activity), MatchDetailModeSelectorTab.class).get(1).performClick();
        waitFor("the player stats", () -> playerList(activity) != null);
        ListAdapter players = playerList(activity).getAdapter();
        // The round's stats cover four teams; only this match's two are listed, 8 players each.
        assertEquals(16, players.getCount());
        // teamsOf lists ids in the order they first appear, so [1, 2] also means team 1's rows
        // come before team 2's.
        assertEquals(List.of(1, 2), teamsOf(players));
        // assertDescending checks every adjacent pair, so the whole list is in descending order of
        // column 3.
        assertDescending(players, 3);

        PlayerStatsListSectionHeader header = find(view(activity), PlayerStatsListSectionHeader.class).get(0);
        // Tapping HAR takes team 1's rows out, leaving team 2's.
        button(header, "HAR").performClick();
        settle();
        assertEquals(List.of(2), teamsOf(players));
        assertEquals(8, players.getCount());
        // Both teams can't be left out.
        button(header, "RDG").performClick();
        settle();
        assertEquals(8, players.getCount());

        // Tapping K switches the ordering to column 4, and the team filter stays as it was.
        button(header, "K").performClick();
        settle();
        assertDescending(players, 4);
        assertEquals(List.of(2), teamsOf(players));

        find(view(activity), MatchDetailModeSelectorTab.class).get(2).performClick();
        waitFor("the team stats", () -> find(view(activity), TeamStatsListItem.class).size() > 0);
        // One row per stat after the team and match columns.
        assertEquals(5, ((ListView) find(view(activity), TeamStatsListItem.class).get(0).getParent().getParent().getParent()).getAdapter().getCount());

        // Leaving the screen resets the viewed match id to 0.
        activity.onBackPressed();
        settle();
        assertEquals(0, SyncManager.getInstance().getCurrentlyViewedMatchID());
    }

    @Test
    public void teamStatsThatFailToLoadSaySo() throws Exception {
        File data = copyOfData();
        // The assertTrue confirms the round 3 team stats file existed in the copy, so only that
        // one request fails.
        assertTrue(new File(data, "api/v1/sanfl/2026/stats/team/round-3.json").delete());
        startServer(data);
        LaunchActivity activity = started();
        activity.getCurrentSection().pushFragment(new FixtureDetailFragment(Fixture.getInstance().getRound(3).getMatches().get(0)));
        settle();
        find(view(activity), MatchDetailModeSelectorTab.class).get(2).performClick();
        waitFor("the message", () -> texts(view(activity)).contains("Team stats are currently unavailable."));
        // The extra settle lets layout run, so the height check sees the message laid out and not
        // only added.
        settle();
        assertTrue(find(view(activity), NoDataView.class).get(0).getHeight() > 0);
    }

    /**
     * Collects, from every row of the first list, the text of each label starting with "$", in row
     * order and then label order; rows are built with getView, so rows out of sight are included.
     */
    private static List<String> odds(LaunchActivity activity) {
        android.widget.ListView list = find(view(activity), ListView.class).get(0).getWrappedList();
        List<String> odds = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (TextView label : find(list.getAdapter().getView(i, null, list), TextView.class)) {
                if (label.getText().toString().startsWith("$")) odds.add(label.getText().toString());
            }
        }
        return odds;
    }

    private static View view(LaunchActivity activity) {
        return top(activity).getView();
    }

    /**
     * Returns the first shown list whose first item is a JsonArray, which is how the player stats
     * list is told apart, or null until it has loaded; isShown skips lists on hidden tabs.
     */
    private static ListView playerList(LaunchActivity activity) {
        for (ListView list : find(view(activity), ListView.class)) {
            if (list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof JsonArray) {
                return list;
            }
        }
        return null;
    }

    /**
     * Throws an AssertionError naming the label when no button in the header has exactly that
     * text.
     */
    private static Button button(View header, String label) {
        for (Button button : find(header, Button.class)) {
            if (button.getText().toString().equals(label)) return button;
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Returns the distinct team ids in order of first appearance.
     */
    private static List<Integer> teamsOf(ListAdapter rows) {
        List<Integer> teams = new ArrayList<Integer>();
        for (int i = 0; i < rows.getCount(); i++) {
            int team = ((JsonObject) ((JsonArray) rows.getItem(i)).get(0)).getObject("team").getInt("id");
            if (!teams.contains(team)) teams.add(team);
        }
        return teams;
    }

    /**
     * Compares each row's value in the column with the previous row's, and equal values pass; an
     * adapter with fewer than two rows passes. The values are cast to Double, so the column must
     * hold doubles.
     */
    private static void assertDescending(ListAdapter rows, int column) {
        for (int i = 1; i < rows.getCount(); i++) {
            double previous = (Double) ((JsonArray) rows.getItem(i - 1)).get(column);
            double next = (Double) ((JsonArray) rows.getItem(i)).get(column);
            assertTrue("column " + column + " row " + i, previous >= next);
        }
    }
}
