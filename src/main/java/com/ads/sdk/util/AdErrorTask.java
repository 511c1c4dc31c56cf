/*
 * Wraps one onError call as a Runnable, so it can be posted to a Handler and delivered on that
 * Handler's thread.
 */
package com.ads.sdk.util;

import com.ad.cache.AdListener2;

class AdErrorTask implements Runnable {
	private final AdListener2 listener;
	private final String message;
	private final int code;

	AdErrorTask(AdListener2 listener, String message, int code) {
		this.listener = listener;
		this.message = message;
		this.code = code;
	}

	@Override
	public void run() {
		listener.onError(message, code);
	}
}
