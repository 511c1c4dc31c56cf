/*
 * Keeps static per-event sample rates, indexed by position in eventNames. The first call to
 * getSampleRate only marks the config loaded and returns 1.
 */
package com.b.a.b.cache;

public class EventConfig {
	public static int configLoaded = 0;
	/**
	 * Holds more slots than eventNames has names, so only the first eleven are ever read or
	 * written.
	 */
	public static int eventSampleRates[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	public static int reportIntervalMs = 60*60*1000;
	public static long lastReportTime = 0;
	public static int sampleRate = 1;

	public static final String eventNames[] = { "error", "error_preload", "ad_show", "ad_click",
			"ad_tracker", "ad_getadresource", "ad_install", "ad_getadresource_timeused", "ad_show_image", "ad_meta", "ad_installpkg" };

	public static int getSampleRate(String eventName) {
		if (configLoaded != 0) {
			for (int i = 0; i < eventNames.length; i++) {
				if (eventName.equals(eventNames[i])) {
					return eventSampleRates[i];
				}
			}
			return 1;
		}
		configLoaded = 1;
		return 1;
	}

	public static void setSampleRate(String eventName, int rate) {
		if (configLoaded == 0) {
			configLoaded = 1;
		}
		for (int i = 0; i < eventNames.length; i++) {
			if (eventName.equals(eventNames[i])) {
				eventSampleRates[i] = rate;
			}
		}

	}

	/**
	 * A rate of 0 is what PendingDataSender writes once no cached files of a type remain, while
	 * DataFileWriter sets 1 after each save.
	 */
	public static void resetSampleRate(String eventName) {
		setSampleRate(eventName, 0);
	}
}
