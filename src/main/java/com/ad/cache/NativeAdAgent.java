/*
 * Exposes two process-wide static maps that the app and the SDK read and change directly. The
 * getters return the live maps, so a write by either side is seen by the other. setAdTimestamps
 * replaces the map object, so references taken earlier keep pointing at the old one.
 */
package com.ad.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * State the app shares with the SDK: the requests it marked interrupted (request id to true), and
 * the ads it saw clicked with the time of the click, which install attribution reads.
 */
public class NativeAdAgent {
	private static Map<Long, Boolean> requestStatus = new HashMap<Long, Boolean>();
	private static Map<NativeAd2, Long> adTimestamps = new HashMap<NativeAd2, Long>();

	public static Map<Long, Boolean> getRequestStatus() {
		return requestStatus;
	}

	public static Map<NativeAd2, Long> getAdTimestamps() {
		return adTimestamps;
	}

	public static void setAdTimestamps(Map<NativeAd2, Long> timestamps) {
		adTimestamps = timestamps;
	}
}
