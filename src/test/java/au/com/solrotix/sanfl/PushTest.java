/*
 * Checks the push setup: once the app has started, PushManager holds a MatchStart tag for each of
 * the six teams, and a notification-opened intent carrying a match id starts LaunchActivity, which
 * opens that match's detail screen and then reports no pending notification match.
 */
package au.com.solrotix.sanfl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.urbanairship.push.PushManager;

import au.com.solrotix.nowapps.fragments.FixtureDetailFragment;
import au.com.solrotix.sanfl.activities.LaunchActivity;

public class PushTest extends AppTestCase {
    @Test
    public void teamTagsAreSetOnceTheTeamsLoad() throws Exception {
        started();
        assertEquals(Set.of("MatchStart_1", "MatchStart_2", "MatchStart_3", "MatchStart_4", "MatchStart_5", "MatchStart_6"), PushManager.shared().getTags());
    }

    @Test
    public void anOpenedMatchNotificationOpensThatMatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver class comes from PushManager and is created reflectively through its
        // no-argument constructor.
        BroadcastReceiver receiver = (BroadcastReceiver) PushManager.shared().getIntentReceiver().getDeclaredConstructor().newInstance();
        receiver.onReceive(app, new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra("matchId", "302"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());

        // The activity is built from the intent the receiver started, so the match id reaches it
        // as it would from the notification.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        waitFor("the match", () -> activity.getCurrentSection() != null && top(activity) instanceof FixtureDetailFragment);
        // The title names the teams of match 302, the id sent in the intent.
        assertEquals("VAL v PLN", activity.getSupportActionBar().getTitle());
        // The notification match id reads back as 0 once the match is open.
        assertEquals(0, activity.getNotificationMatchID());
        activity.finish();
    }
}
