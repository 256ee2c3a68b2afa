package com.google.ads;

/**
 * Stand-in for the ad service's SDK (not rebuilt): a creative size in dips.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int _width;
	private final int _height;

	public AdSize(int width, int height) {
		_width = width;
		_height = height;
	}
}
