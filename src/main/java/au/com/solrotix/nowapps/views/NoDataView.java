/*
 * Builds a vertical view with an optional ad at its natural height on top and a bold grey, centred
 * message that fills the rest of the space; getAdView returns null when showAd was false.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoDataView extends LinearLayout {
	
	private TextView _textView;
	private AdView _adView;

	public NoDataView(Context context, boolean showAd) {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
		
		if (showAd) {
			_adView = new AdView(context);
			LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
			addView(_adView, adViewParams);
		}
		
		_textView = new TextView(context);
		_textView.setTypeface(Typeface.DEFAULT_BOLD);
		_textView.setTextSize(10);
		_textView.setTextColor(Color.parseColor("#888888"));
		_textView.setGravity(Gravity.CENTER);
		
		// Zero height with weight 1 makes the text take all space left after the ad, so the
		// message is centred in that remaining area.
		LayoutParams textViewParams = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
		addView(_textView, textViewParams);
	}
	
	public void setText(String text) {
		_textView.setText(text);
	}
	
	public AdView getAdView() {
		return _adView;
	}
}
