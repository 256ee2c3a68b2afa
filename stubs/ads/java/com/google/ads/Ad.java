package com.google.ads;

/**
 * Stand-in for the ad service's SDK (not rebuilt): an ad as its listener sees it.
 */
public interface Ad {
}
