/*
 * Defers one onAdLoaded call for the listener and ad captured at construction, until a Handler
 * runs it.
 */
package com.ads.sdk.util;

import com.ad.cache.AdListener2;
import com.ad.cache.NativeAd2;

class AdEventTask implements Runnable {
	private final AdListener2 listener;
	private final NativeAd2 ad;

	AdEventTask(AdListener2 listener, NativeAd2 ad) {
		this.listener = listener;
		this.ad = ad;
	}

	@Override
	public void run() {
		listener.onAdLoaded(ad);
	}
}
