/*
 * Delivers one onAdProgress message and code when run, so progress can be posted to a Handler like
 * the other listener tasks.
 */
package com.ads.sdk.util;

import com.ad.cache.AdListListener;

class AdProgressTask implements Runnable {
	private final AdListListener listener;
	private final String message;
	private final int code;

	AdProgressTask(AdListListener listener, String message, int code) {
		this.listener = listener;
		this.message = message;
		this.code = code;
	}

	@Override
	public void run() {
		listener.onAdProgress(message, code);
	}
}
