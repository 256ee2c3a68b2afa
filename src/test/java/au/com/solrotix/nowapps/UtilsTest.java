/*
 * Robolectric tests that feed fixed inputs to Utils helpers and check their exact outputs. The
 * helpers covered are JSON parsing into JsonObject and JsonArray, ordinal suffixes, same-day
 * checks, clock times, countdowns and ages, SHA-1 hashing, and removing list elements by index.
 */
package au.com.solrotix.nowapps;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void jsonBecomesNestedObjectsAndArraysWithIntegersDecimalsAndNulls() {
        // Whole numbers that fit in an int become Integer and larger ones become Long. Any number
        // written with a decimal point becomes Double, even a whole one such as 2.0.
        JsonObject object = Utils.jsonToMap("{\"id\":7,\"odds\":1.5,\"whole\":2.0,\"big\":3000000000,\"none\":null,\"team\":{\"name\":{\"short\":\"HAR\"}},\"list\":[1,{\"a\":true}]}".getBytes());
        assertEquals(Integer.valueOf(7), object.get("id"));
        assertEquals(Double.valueOf(1.5), object.get("odds"));
        assertEquals(Double.valueOf(2.0), object.get("whole"));
        assertEquals(Long.valueOf(3000000000L), object.get("big"));
        // A JSON null stays in the map as a present key with a null value.
        assertTrue(object.containsKey("none"));
        assertNull(object.get("none"));
        assertEquals("HAR", object.getObject("team").getObject("name").getString("short"));
        JsonArray list = object.getArray("list");
        assertEquals(1, list.getInt(0));
        assertTrue(list.getObject(1).getBoolean("a"));

        // jsonToArray takes a String here, while jsonToMap above is given bytes.
        JsonArray<JsonObject> array = Utils.jsonToArray("[{\"matchId\":0,\"onlineUsers\":3}]");
        assertEquals(3, array.get(0).getInt("onlineUsers"));
        // The wrong shape, bad JSON or no data give null.
        assertNull(Utils.jsonToMap("[1]"));
        assertNull(Utils.jsonToArray("{\"a\":1}"));
        assertNull(Utils.jsonToMap("{not json"));
        assertNull(Utils.jsonToMap((byte[]) null));
    }

    @Test
    public void ordinalSuffixes() {
        List<String> suffixes = new ArrayList<String>();
        // 11, 12, 13 and 111 take "th" even though they end in 1, 2 or 3, while 101 takes "st".
        // The suffix therefore depends on the last two digits, not only the last one.
        for (int n : new int[] { 1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 101, 111 }) {
            suffixes.add(n + Utils.getOrdinalStringFromInteger(n));
        }
        assertEquals(Arrays.asList("1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "101st", "111th"), suffixes);
    }

    @Test
    public void sameDayIsTheCalendarDayAndNullIsNever() {
        Calendar morning = Calendar.getInstance();
        // Calendar.set with five fields leaves seconds and milliseconds at the current time, so
        // the cases keep margins of several minutes.
        morning.set(2026, Calendar.MARCH, 7, 0, 5);
        Calendar night = Calendar.getInstance();
        night.set(2026, Calendar.MARCH, 7, 23, 55);
        Calendar nextYear = Calendar.getInstance();
        nextYear.set(2027, Calendar.MARCH, 7, 12, 0);
        assertTrue(Utils.isSameDay(morning.getTime(), night.getTime()));
        // 23:55 plus 10 minutes rolls past midnight, so the two times fall on different calendar
        // days.
        night.add(Calendar.MINUTE, 10);
        assertFalse(Utils.isSameDay(morning.getTime(), night.getTime()));
        // The same month and day a year later is a different day, so the year is compared as well.
        assertFalse(Utils.isSameDay(morning.getTime(), nextYear.getTime()));
        assertFalse(Utils.isSameDay(morning.getTime(), null));
    }

    @Test
    public void timesCountdownsAndAges() {
        Calendar evening = Calendar.getInstance();
        evening.set(2017, Calendar.MARCH, 3, 19, 40);
        // The text is lowercased so the AM/PM case does not matter; 19:40 shows as a 12-hour time
        // with no leading zero.
        assertEquals("7:40pm", Utils.time(evening.getTime()).toLowerCase());

        long now = System.currentTimeMillis();
        // Each target adds 5 s so that the time taken by the call cannot drop it below a whole
        // minute. At most two units are shown, largest first: 2 days 3 hours 30 minutes shows as
        // "2d 3h".
        assertEquals("2d 3h", Utils.upcomingTime(new Date(now + ((2 * 24 + 3) * 60 + 30) * 60000L + 5000)));
        assertEquals("4h 12m", Utils.upcomingTime(new Date(now + (4 * 60 + 12) * 60000L + 5000)));
        assertEquals("12m", Utils.upcomingTime(new Date(now + 12 * 60000L + 5000)));
        // A time already past gives no countdown.
        assertNull("no countdown once started", Utils.upcomingTime(new Date(now - 60000)));
        assertNull(Utils.upcomingTime(null));

        // Ages under a minute read "just now", then minutes, hours and days ago; an older date
        // shows as day, short month and year.
        assertEquals("just now", Utils.elapsedTime(new Date(now - 5000)));
        assertEquals("5m ago", Utils.elapsedTime(new Date(now - 5 * 60000L - 5000)));
        assertEquals("3h ago", Utils.elapsedTime(new Date(now - 3 * 3600000L - 5000)));
        assertEquals("2d ago", Utils.elapsedTime(new Date(now - 2 * 86400000L - 5000)));
        assertEquals("3 Mar 2017", Utils.elapsedTime(evening.getTime()));
    }

    @Test
    public void sha1IsLowerCaseHex() {
        // Known digests are compared with the result, written as 40 lower-case hex digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utils.getSha1Hash("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", Utils.getSha1Hash(""));
    }

    @Test
    public void removingIndexesKeepsTheOthersAndAShortListIsLeftWhole() {
        List<String> row = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e"));
        // Indexes refer to positions in the original list: removing 1 and 3 from a to e leaves a,
        // c, e, not a, c, d.
        Utils.removeObjectsAtIndexes(row, new TreeSet<Integer>(Arrays.asList(1, 3)));
        assertEquals(Arrays.asList("a", "c", "e"), row);

        List<String> shortRow = new ArrayList<String>(Arrays.asList("a", "b", "c"));
        try {
            Utils.removeObjectsAtIndexes(shortRow, new TreeSet<Integer>(Arrays.asList(1, 5)));
            fail();
        } catch (IndexOutOfBoundsException e) {
            // Index 5 is out of range for three elements. The list still has all three afterwards,
            // so the valid index 1 was not removed either.
            assertEquals(3, shortRow.size());
        }
    }
}
