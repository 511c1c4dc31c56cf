/*
 * Runnable that moves the install check for one package name off the broadcast call and onto the
 * task handler, where it calls installPendingAds.
 */
package com.ads.sdk.receiver;

class PackageInstallTask implements Runnable {
	final AdEventReceiver receiver;
	private final String packageName;

	PackageInstallTask(AdEventReceiver receiver,String packageName) {
		this.receiver = receiver;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		receiver.installPendingAds(packageName);
	}
}
