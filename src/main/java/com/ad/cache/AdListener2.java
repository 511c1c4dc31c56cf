/*
 * AdEventTask and AdErrorTask call these methods when they run.
 */
package com.ad.cache;

/**
 * Receives the outcome of one ad load: the loaded ad, or an error message with its code.
 */
public interface AdListener2 {
	void onAdLoaded(NativeAd2 ad);

	void onError(String message, int code);
}
