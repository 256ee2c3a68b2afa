/*
 * Sends four pings straight to the useronline path: two for match 301, one for 302 and one with no
 * match. It then makes the app fetch the counts and checks them per match and app-wide.
 */
package au.com.solrotix.sanfl;

import static org.junit.Assert.*;

import java.net.URL;

import org.junit.Test;

import au.com.solrotix.nowapps.SyncManager;

public class UsersOnlineTest extends AppTestCase {
    @Test
    public void countsArePerMatchWithTheAppWideTotalUnderNoMatch() throws Exception {
        started();
        // The empty suffix pings with no match, so it adds to the app-wide total only.
        for (String path : new String[] { "/match-301", "/match-301", "/match-302", "" }) {
            new URL("http://api.nowapps.com.au/v1/sanfl/submission/useractivity/useronline" + path).openStream().close();
        }
        SyncManager.getInstance().setCurrentlyViewedMatchID(301);
        SyncManager.getInstance().syncFromResume();
        waitFor("the counts", () -> SyncManager.getInstance().getCurrentUsersOnline(302) == 1);
        settle();
        // This app's ping for match 301 may land before or after the fetch.
        assertTrue(SyncManager.getInstance().getCurrentUsersOnline(301) >= 2);
        assertTrue(SyncManager.getInstance().getCurrentUsersOnline() >= 4);
        // A match nobody pinged has no entry and reads as zero.
        assertEquals(0, SyncManager.getInstance().getCurrentUsersOnline(401));
        // The sync manager is a singleton, so the viewed match is cleared for the tests that
        // follow.
        SyncManager.getInstance().setCurrentlyViewedMatchID(0);
    }
}
