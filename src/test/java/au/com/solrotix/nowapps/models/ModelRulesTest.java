/*
 * Robolectric tests of model rules. They cover which round Fixture treats as current, that Match
 * caches only stats further on in the match, how MatchStats builds event scores, phases and time
 * totals, how TabularData sorts, filters and reverts, how NewsFeed places undated articles, and
 * how a preview row recolours when bound again. Inputs are JSON strings built by the helpers at
 * the bottom and pushed into singletons. Before each test the period definitions are seeded, and
 * after it Properties, NewsFeed and Fixture are cleared so that no state carries over to the next
 * test.
 */
package au.com.solrotix.nowapps.models;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SortOrder;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.views.MatchStatsPreviewItem;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    @Before
    public void setUpProperties() {
        StringBuilder periods = new StringBuilder();
        String[][] names = { { "Q1", "Qtr Time" }, { "Q2", "Half Time" }, { "Q3", "3Q Time" }, { "Q4", "Full Time" } };
        for (String[] name : names) {
            periods.append(periods.length() > 0 ? "," : "").append(String.format("{\"name\":{\"short\":\"%s\"},\"completeName\":{\"long\":\"%s\"},\"defaultSeconds\":1200}", name[0], name[1]));
        }
        Properties.getInstance().setData(Utils.jsonToMap("{\"period\":[" + periods + "],\"lastHomeAwayRound\":[4]}"));
    }

    @After
    public void clearSingletons() throws Exception {
        Properties.getInstance().setData(null);
        NewsFeed.getInstance().setData(null);
        setFixture(null);
    }

    @Test
    public void currentRoundIsTheOneUnderWayOrNextThenTheLastOrFirst() throws Exception {
        long now = System.currentTimeMillis();
        // Last round finished a week ago: the next round is current.
        assertEquals(2, currentRound(now - 7 * DAY, now + 2 * DAY, now + 9 * DAY));
        // A round whose last match ended within 12 hours stays current.
        assertEquals(1, currentRound(now - 3 * HOUR, now + 5 * DAY));
        // Thirteen hours after round 1's last match, past the 12-hour window, round 2 takes over.
        assertEquals(2, currentRound(now - 13 * HOUR, now + 5 * DAY));
        // After the season the last round, before it the first.
        assertEquals(2, currentRound(now - 14 * DAY, now - 7 * DAY));
        assertEquals(1, currentRound(now + 3 * DAY, now + 10 * DAY));
        // A match without a date sorts last and leaves the round's dated matches to count.
        JsonObject data = Fixture.getInstance().getData();
        // This match is added to the fixture left by the previous call, where round 1 ends in
        // three days; its "TBC" time is not a date.
        data.getArray("matches").add(Utils.jsonToMap("{\"id\":99,\"round\":{\"number\":1},\"gameDateTime\":\"TBC\",\"status\":\"pre\",\"homeTeam\":{\"id\":1,\"name\":{\"long\":\"A\"},\"result\":[]},\"awayTeam\":{\"id\":2,\"name\":{\"long\":\"B\"},\"result\":[]}}"));
        // Setting the fixture again also drops the cached rounds, so the new match is grouped into
        // them.
        setFixture(data);
        assertEquals(1, Fixture.getInstance().getCurrentRound().getNumber());
    }

    @Test
    public void cachedStatsOnlyMoveForward() {
        // The first stats for an id are cached. After that only a later match second or a status
        // further on is accepted: "post" with 0 s replaces live stats at 601 s, but going back to
        // "pre" does not.
        assertTrue(Match.cacheStats(stats(9001, "live", 600), 9001));
        assertFalse("same point in the match", Match.cacheStats(stats(9001, "live", 600), 9001));
        assertFalse("earlier", Match.cacheStats(stats(9001, "live", 300), 9001));
        assertTrue("later", Match.cacheStats(stats(9001, "live", 601), 9001));
        assertTrue("finished", Match.cacheStats(stats(9001, "post", 0), 9001));
        assertFalse("back to before", Match.cacheStats(stats(9001, "pre", 0), 9001));
        assertEquals(Match.Status.POST, Match.getCachedStats(9001).getStatus());
    }

    @Test
    public void eventsCarryRunningScoresWithABreakBetweenPeriods() throws Exception {
        // Scores come from statsJson: home 7 then 8, away 6 then 7. Q1 is complete at 1200 s and
        // Q2 has run 300 s.
        MatchStats stats = new MatchStats(Utils.jsonToMap(statsJson(9002, "live", new int[] { 1200, 300 }, new boolean[] { true, false },
                event("GOAL", 1, 1, 100) + "," + event("BEHIND", 2, 1, 400) + "," + event("RUSHED", 1, 2, 1300) + "," + event("GOAL", 2, 2, 1400))));
        List<String> events = new ArrayList<String>();
        for (MatchStats.Event event : stats.getEvents()) {
            events.add(event instanceof MatchStats.PlayingEvent ? event.getType() + " " + ((MatchStats.PlayingEvent) event).getHomeTeamScore() + "-" + ((MatchStats.PlayingEvent) event).getAwayTeamScore() : event.getType());
        }
        // Home's goal gives 6-0 and away's behind gives 6-1. The quarter break follows the last Q1
        // event, home's rushed behind makes 7-1, and away's goal makes 7-7.
        assertEquals(Arrays.asList("GOAL 6-0", "BEHIND 6-1", "Qtr Time", "RUSHED 7-1", "GOAL 7-7"), events);
        assertEquals("Q2", stats.getCurrentPhase());
        // Elapsed time is 1200 from Q1 plus 300 so far in Q2.
        assertEquals(1500, stats.getElapsedSeconds());
        // Periods still to come count at their default length.
        assertEquals(1200 + 1200 + 1200 + 1200, stats.getTotalSeconds());
        // The team score is the sum of the period totals, 7 + 8, and not a count of the events.
        assertEquals(7 + 8, stats.getHomeTeamScore());
        assertEquals(2, stats.getHomeTeamScore(ScoreType.GOAL));

        // Writing the stats out throws NotSerializableException if they hold anything that is not
        // Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(stats);

        // With Q2 complete and no events, the phase is the break name after Q2.
        MatchStats atBreak = new MatchStats(Utils.jsonToMap(statsJson(9003, "live", new int[] { 1200, 1200 }, new boolean[] { true, true }, "")));
        assertEquals("Half Time", atBreak.getCurrentPhase());
    }

    @Test
    public void tableSortsAndFiltersTheViewAndRevertsToTheRows() {
        // Column 0 holds the team, column 1 the name and column 2 the value. Descending on column
        // 2 gives b (30), c (20), a (10), d (5).
        TabularData table = new TabularData(Utils.jsonToMap("{\"data\":[{\"row\":{\"col\":[{\"brief\":\"T\"},{\"brief\":\"P\"},{\"brief\":\"D\"}]}},"
                + row(1, "a", 10.0) + "," + row(2, "b", 30.0) + "," + row(1, "c", 20.0) + "," + row(2, "d", 5.0) + "]}"));
        table.sortUsingColumn(2, SortOrder.DESCENDING);
        assertEquals(Arrays.asList("b", "c", "a", "d"), names(table));
        table.filterByTeams(new Team[] { team(1) });
        assertEquals("the filter keeps the sort", Arrays.asList("c", "a"), names(table));
        table.sortUsingColumn(2, SortOrder.ASCENDING);
        assertEquals("the sort keeps the filter", Arrays.asList("a", "c"), names(table));
        // Revert brings back every row in its source order, undoing both the filter and the sort.
        table.revert();
        assertEquals(Arrays.asList("a", "b", "c", "d"), names(table));
        table.filterByTeams(new Team[] { team(1), team(2) });
        assertEquals(4, table.getRows().size());

        TabularData gaps = new TabularData(Utils.jsonToMap("{\"data\":[{\"row\":{\"col\":[{\"brief\":\"T\"},{\"brief\":\"P\"},{\"brief\":\"D\"}]}},"
                + row(1, "a", 10.0) + ",{\"row\":{\"col\":[{\"team\":{\"id\":1}},\"e\",null]}}," + row(2, "b", 30.0) + "]}"));
        gaps.sortUsingColumn(2, SortOrder.DESCENDING);
        assertEquals(3, gaps.getRows().size());
    }

    @Test
    public void anArticleWithoutADateHasNoneAndGoesLast() {
        // The undated article comes first in the JSON but ends up second, after the dated one.
        NewsFeed.getInstance().setData(Utils.jsonToMap("{\"articles\":[{\"title\":\"undated\"},{\"title\":\"dated\",\"publishDateTime\":\"Mon, 01 Jun 2026 10:00:00 GMT\"}]}"));
        assertNull(NewsFeed.getInstance().getArticles().get(1).getPublishDate());
        assertEquals("dated", NewsFeed.getInstance().getArticles().get(0).getTitle());
    }

    @Test
    public void aPreviewRowBoundAgainHighlightsOnlyTheNewWinner() {
        String json = statsJson(9004, "pre", new int[0], new boolean[0], "");
        MatchStatsPreviewItem item = new MatchStatsPreviewItem(RuntimeEnvironment.getApplication(), null);
        // The first two nulls in the JSON are the home and then the away ladder value. The first
        // bind gives home 1 and away 5, the second swaps them to home 5 and away 1.
        item.bindStats(new MatchStats(Utils.jsonToMap(json.replaceFirst("null", "1").replaceFirst("null", "5"))), MatchStatsPreviewItem.Type.LADDER);
        item.bindStats(new MatchStats(Utils.jsonToMap(json.replaceFirst("null", "5").replaceFirst("null", "1"))), MatchStatsPreviewItem.Type.LADDER);
        TextView home = (TextView) ((ViewGroup) item.getChildAt(0)).getChildAt(0);
        TextView away = (TextView) ((ViewGroup) item.getChildAt(2)).getChildAt(0);
        // After the second bind home, now 5th, loses its earlier highlight and away, now 1st, gets
        // the win colour.
        assertEquals(Utils.lossDrawTextColour(), home.getCurrentTextColor());
        assertEquals(Utils.winTextColour(), away.getCurrentTextColor());
    }

    /**
     * Each argument is the time of one round's last match: round i+1 gets two matches, two hours
     * apart, ending at that time. currentRound(t1, t2) therefore makes matches 1 and 2 in round 1
     * and matches 3 and 4 in round 2.
     */
    private static int currentRound(long... lastMatchTimes) throws Exception {
        StringBuilder matches = new StringBuilder();
        int id = 0;
        for (int i = 0; i < lastMatchTimes.length; i++) {
            for (long time : new long[] { lastMatchTimes[i] - 2 * HOUR, lastMatchTimes[i] }) {
                matches.append(matches.length() > 0 ? "," : "").append(String.format("{\"id\":%d,\"round\":{\"number\":%d},\"gameDateTime\":\"%s\",\"status\":\"pre\",\"homeTeam\":{\"id\":1,\"name\":{\"long\":\"A\"},\"result\":[]},\"awayTeam\":{\"id\":2,\"name\":{\"long\":\"B\"},\"result\":[]}}",
                        ++id, i + 1, Match.getDateFormatter().format(new Date(time))));
            }
        }
        JsonObject data = new JsonObject();
        data.put("matches", Utils.jsonToArray("[" + matches + "]"));
        setFixture(data);
        return Fixture.getInstance().getCurrentRound().getNumber();
    }

    /**
     * After the data is set, the private _rounds field is set to null by reflection, so the rounds
     * are not left from the previous data.
     */
    private static void setFixture(JsonObject data) throws Exception {
        Fixture.getInstance().setData(data);
        Field rounds = Fixture.class.getDeclaredField("_rounds");
        rounds.setAccessible(true);
        rounds.set(Fixture.getInstance(), null);
    }

    /**
     * A positive seconds value gives one incomplete period of that length; 0 gives no periods at
     * all.
     */
    private static MatchStats stats(int id, String status, int seconds) {
        return new MatchStats(Utils.jsonToMap(statsJson(id, status, seconds > 0 ? new int[] { seconds } : new int[0], new boolean[] { false }, "")));
    }

    private static String statsJson(int id, String status, int[] seconds, boolean[] complete, String events) {
        StringBuilder home = new StringBuilder();
        StringBuilder away = new StringBuilder();
        // Goals and points for at most two periods, home first, then away. A period total is goals
        // × 6 + points, so home's second period is 1 × 6 + 2 = 8.
        int[][] scores = { { 1, 1, 1, 0 }, { 1, 2, 1, 1 } };
        for (int i = 0; i < seconds.length; i++) {
            String period = "{\"name\":{\"short\":\"Q%d\"},\"seconds\":%d,\"complete\":%b,\"score\":[{\"name\":{\"short\":\"goal\"},\"value\":%d},{\"name\":{\"short\":\"point\"},\"value\":%d},{\"name\":{\"short\":\"total\"},\"value\":%d}]}";
            home.append(i > 0 ? "," : "").append(String.format(period, i + 1, seconds[i], complete[i], scores[i][0], scores[i][1], scores[i][0] * 6 + scores[i][1]));
            away.append(i > 0 ? "," : "").append(String.format(period, i + 1, seconds[i], complete[i], scores[i][2], scores[i][3], scores[i][2] * 6 + scores[i][3]));
        }
        // Ladder positions are left null for tests to replace, and the win and head-to-head
        // streaks are empty.
        String side = "{\"id\":%d,\"ladderPosition\":{\"value\":null},\"streak\":{\"win\":{\"value\":[]},\"h2h\":{\"value\":[]}},\"period\":[%s]}";
        return String.format("{\"id\":%d,\"round\":{\"number\":1},\"status\":\"%s\",\"gameDateTime\":\"\",\"homeTeam\":%s,\"awayTeam\":%s,\"event\":[%s]}",
                id, status, String.format(side, 1, home), String.format(side, 2, away), events);
    }

    /**
     * Period seconds are match seconds less 1200 for each earlier period, so 1300 in Q2 becomes
     * 100.
     */
    private static String event(String type, int team, int period, int matchSeconds) {
        return String.format("{\"value\":\"%s\",\"team\":{\"id\":%d,\"name\":{\"long\":\"T%d\",\"short\":\"T%d\"}},\"matchSeconds\":%d,\"period\":{\"id\":%d,\"name\":{\"short\":\"Q%d\"},\"seconds\":%d}}",
                type, team, team, team, matchSeconds, period, period, matchSeconds - (period - 1) * 1200);
    }

    private static String row(int team, String name, double value) {
        // A row holds the team object, the name and the value written with one decimal place.
        return String.format("{\"row\":{\"col\":[{\"team\":{\"id\":%d}},\"%s\",%.1f]}}", team, name, value);
    }

    /**
     * Collects column 1, the name, of each row currently in view, in order.
     */
    private static List<Object> names(TabularData table) {
        List<Object> names = new ArrayList<Object>();
        for (JsonArray row : table.getRows()) {
            names.add(row.get(1));
        }
        return names;
    }

    private static Team team(int id) {
        return new Team(Utils.jsonToMap("{\"id\":" + id + "}"));
    }
}
