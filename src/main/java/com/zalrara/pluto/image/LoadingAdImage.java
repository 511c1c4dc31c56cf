package com.zalrara.pluto.image;

/**
 * State of the ad server's responses.
 */
public class LoadingAdImage {
	/** The last config time (get_ad_config_time) the ad server sent. */
	public static long pendingTime = 0;
}
