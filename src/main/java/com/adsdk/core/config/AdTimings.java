package com.adsdk.core.config;

/**
 * Time limits of ad loads.
 */
public class AdTimings {
	/** How long a Facebook ad may take to load, in ms. */
	public static long loadTimeout = 10000L;
}
