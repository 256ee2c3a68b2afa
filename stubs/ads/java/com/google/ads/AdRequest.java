package com.google.ads;

import com.google.ads.mediation.admob.AdMobAdapterExtras;

/**
 * Stand-in for the ad service's SDK (not rebuilt): a request and the extras sent with it.
 */
public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	private AdMobAdapterExtras _networkExtras;

	public AdRequest setNetworkExtras(AdMobAdapterExtras extras) {
		_networkExtras = extras;
		return this;
	}
}
