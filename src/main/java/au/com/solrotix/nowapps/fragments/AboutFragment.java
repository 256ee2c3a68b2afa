/*
 * Builds its screen in code as a padded text view reading the config's name, then the app version
 * and revision joined by a dot, and records an About screen view on each resume.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Config;

/**
 * Names the league the app follows and the app's version.
 */
public class AboutFragment extends ViewFragment
{
	// ------------------------------------------------------------------------------------------
	public AboutFragment()
	{
		setTitle("About");
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TextView textView = new TextView(getActivity());
		textView.setPadding(App.toPixels(15), App.toPixels(15), App.toPixels(15), App.toPixels(15));
		textView.setTextColor(Color.parseColor("#444444"));
		textView.setTextSize(16);
		// Config is read when the view is created, so a later config refresh shows only once the
		// view is rebuilt.
		textView.setText(String.format("%s\n\nVersion %s.%s", Config.getInstance().getName(), App.version, App.revision));
		return textView;
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();

		// Counted every time the fragment resumes, not only the first time it is shown.
		AnalyticsManager.getInstance().trackScreen("About");
	}
}
