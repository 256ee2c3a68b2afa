package au.com.solrotix.nowapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.solrotix.nowapps.activities.LaunchActivity;

import com.urbanairship.push.PushManager;

/**
 * Receives the push service's intents; an opened notification starts the brand's launch activity
 * with the notification's match id, so Scores opens that match.
 */
public class IntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent launch = new Intent(context, App.brand.getLaunchActivityClass());
			// NEW_TASK is required to start an activity from a receiver's context. SINGLE_TOP
			// sends the intent to onNewIntent when LaunchActivity is already on top, instead of
			// stacking a second copy.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launch.putExtra(LaunchActivity.EXTRA_MATCH_ID, getMatchID(intent));
			context.startActivity(launch);
		}
	}

	/**
	 * Push extras arrive as text; 0 when there is no match id or it isn't a number.
	 */
	private int getMatchID(Intent intent) {
		// getExtras() is null when the push carries no extras at all.
		Object value = intent.getExtras() != null ? intent.getExtras().get(LaunchActivity.EXTRA_MATCH_ID) : null;
		try {
			return value != null ? Integer.parseInt(value.toString().trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
