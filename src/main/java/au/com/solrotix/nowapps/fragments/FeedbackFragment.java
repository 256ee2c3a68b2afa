/*
 * Shows a short prompt and a Send Feedback button. The button builds a plain-text send intent
 * whose subject names the config's app name, version and revision, and wraps it in a chooser so
 * the user picks the app that sends it. An analytics screen view is recorded on each resume.
 */
package au.com.solrotix.nowapps.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Config;

/**
 * Sends feedback through the phone's own share chooser, with the league and version in the
 * subject.
 */
public class FeedbackFragment extends ViewFragment
{
	// ------------------------------------------------------------------------------------------
	public FeedbackFragment()
	{
		setTitle("Feedback");
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Laid out in code as a vertical layout with the prompt above the button.
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(App.toPixels(15), App.toPixels(15), App.toPixels(15), App.toPixels(15));

		TextView textView = new TextView(getActivity());
		textView.setTextColor(Color.parseColor("#444444"));
		textView.setTextSize(16);
		textView.setText("Tell us what you think of the app, or what went wrong.");
		layout.addView(textView);

		Button button = new Button(getActivity());
		button.setText("Send Feedback");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendFeedback();
			}
		});
		layout.addView(button);

		return layout;
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();

		AnalyticsManager.getInstance().trackScreen("Feedback");
	}

	// ------------------------------------------------------------------------------------------
	void sendFeedback()
	{
		// Only the type and subject are set, so the receiving app gets no recipient and no body
		// text.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s app feedback (version %s.%s)", Config.getInstance().getName(), App.version, App.revision));
		// createChooser asks each time rather than using a remembered default app.
		startActivity(Intent.createChooser(intent, "Send feedback"));
	}
}
