package com.google.ads;

/**
 * Stand-in for the ad service's SDK (not rebuilt): the callbacks of an ad view.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);
	/**
	 * Only NO_FILL exists in this stub, unlike the SDK, which has three more codes.
	 */
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);
	void onPresentScreen(Ad ad);
	void onDismissScreen(Ad ad);
	void onLeaveApplication(Ad ad);
}
