/*
 * Delivers one onAdListLoaded call when run. The list is held by reference, so changes made to it
 * before run are what the listener sees.
 */
package com.ads.sdk.util;

import com.ad.cache.AdListListener;
import com.ad.cache.NativeAd2;

import java.util.List;

class AdListTask implements Runnable {
	private final AdListListener listener;
	private final String tag;
	private final List<NativeAd2> ads;

	AdListTask(AdListListener listener, String tag, List<NativeAd2> ads) {
		this.listener = listener;
		this.tag = tag;
		this.ads = ads;
	}

	@Override
	public void run() {
		listener.onAdListLoaded(tag, ads);
	}
}
