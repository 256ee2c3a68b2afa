/*
 * Builds one padded text view listing the brand's league code, app version and revision, screen
 * size, density, bar heights, and the sync manager's users online and viewed match id.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.SyncManager;

/**
 * What the app knows of itself: version, revision, screen metrics, users online and the match
 * being viewed.
 */
public class DebugFragment extends ViewFragment
{
	// ------------------------------------------------------------------------------------------
	public DebugFragment()
	{
		setTitle("Debug");
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TextView textView = new TextView(getActivity());
		textView.setPadding(App.toPixels(15), App.toPixels(15), App.toPixels(15), App.toPixels(15));
		textView.setTextColor(Color.parseColor("#444444"));
		textView.setTextSize(14);
		// Filled once when the view is made, so users online and the viewed match are a snapshot
		// that does not update while shown; density prints to two decimals, as 2.63 for 2.625.
		textView.setText(String.format("League: %s\nVersion: %s\nRevision: %s\nScreen: %d x %d px, density %.2f\nStatus bar: %d px, action bar: %d px\nUsers online: %d\nViewed match: %d",
				App.brand.getLeagueCode(), App.version, App.revision, App.screenWidth, App.screenHeight, App.screenDensity,
				App.statusBarHeight, App.actionBarHeight, SyncManager.getInstance().getCurrentUsersOnline(), SyncManager.getInstance().getCurrentlyViewedMatchID()));
		return textView;
	}
}
