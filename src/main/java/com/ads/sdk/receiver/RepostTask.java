/*
 * Runnable that calls repostFailedAdData on the given receiver when the task handler runs it.
 */
package com.ads.sdk.receiver;

class RepostTask implements Runnable {
	final AdEventReceiver receiver;
	RepostTask(AdEventReceiver receiver) {
		this.receiver = receiver;
	}
	@Override
	public void run() {
		receiver.repostFailedAdData();
	}
}
