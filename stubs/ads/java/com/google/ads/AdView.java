package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad service's SDK (not rebuilt): a banner that fetches nothing. Every load is
 * answered with no fill, so it draws nothing and the app's placeholder beneath it stays visible.
 */
public class AdView extends View implements Ad {
	private final String _adUnitId;
	private AdListener _adListener;

	/**
	 * The size is ignored here; the SDK sizes the banner by it.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		_adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return _adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		_adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (_adListener != null) {
			_adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}
}
