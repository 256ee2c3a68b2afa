package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.webkit.WebView;

public class VideoWebView extends WebView {

	public VideoWebView(Context context) {
		super(context);
	}
	
	/**
	 * Returns true for ACTION_CANCEL without calling the WebView's handler.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cancel events are consumed here instead of being passed to the WebView
		return (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_CANCEL) || super.onTouchEvent(event);
	}

}
