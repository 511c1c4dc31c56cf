/*
 * Listens for package and connectivity broadcasts, using package installs to report ad installs
 * and connectivity changes to start ad-state setup and resend stored ad events. onReceive stores
 * the context in appContext, which installPendingAds and repostFailedAdData both read, so neither
 * should run before a broadcast has arrived. Package work goes through PackageInstallTask and
 * resend work through RepostTask, both posted to the task handler. networkConnected and
 * networkType are static, so they keep the last seen network state from one broadcast to the next.
 */
package com.ads.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.b.a.agent.AdAgent;
import com.b.a.agent.AdState;
import com.b.a.b.cache.EventConfig;
import com.b.a.b.cache.PendingDataSender;
import com.ad.cache.NativeAd2;
import com.ad.cache.NativeAdAgent;
import com.ads.sdk.util.AppFilter;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.MainHandler;

import java.util.HashMap;
import java.util.Map;

public class AdEventReceiver extends BroadcastReceiver {
	/**
	 * Last context passed to onReceive; every AdState, AdAgent and PendingDataSender call in this
	 * class uses it.
	 */
	private static Context appContext = null;
	public static long lastEventTime = 0L;
	public static boolean networkConnected = false;
	/**
	 * Holds one of NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE from the last connectivity
	 * broadcast.
	 */
	public static int networkType = 0;
	public static int NETWORK_NONE = 0;
	public static int NETWORK_WIFI = 1;
	public static int NETWORK_MOBILE = 2;

	/**
	 * Reports an install for each recent tracked ad whose getClickTrackUrl value equals
	 * packageName, then writes back a map without those ads. Entries outside the time window are
	 * also left out, so the stored map only shrinks here. If getAdTimestamps returns null, nothing
	 * is written back.
	 */
	public static boolean installPendingAds(String packageName) {
		Map<NativeAd2,Long> adTimestamps = NativeAdAgent.getAdTimestamps();
		if(adTimestamps != null) {
			Map<NativeAd2,Long> remaining = new HashMap<NativeAd2,Long>();
			for(Map.Entry<NativeAd2,Long> entry : adTimestamps.entrySet()) {
				NativeAd2 adInfo = entry.getKey();
				Long adTime = entry.getValue();
				// clicks older than 30 minutes are dropped
				if (Math.abs(adTime - System.currentTimeMillis()) < 1800000L) {
					if (Logger.isEnabled()) {
						Logger.debug("clickadMap pkg = " + adInfo.getClickTrackUrl());
					}
					if (packageName.equals(adInfo.getClickTrackUrl())) {
						if (Logger.isEnabled()) {
							Logger.debug("install app from plutosdk");
						}
						AdAgent.postAdData(appContext, "ad_install",adInfo.getImpressionUrl(), adInfo.getImageUrl(), "install", adInfo.getExtras());
						// Matched ads are posted once and left out of the new map, so a later
						// broadcast for the same package does not report them again.
						continue;
					}
					remaining.put(adInfo, adTime);
				}
			}
			NativeAdAgent.setAdTimestamps(remaining);
		}

		return false;
	}

	 /**
	  * For each of ten event names, schedules a PendingDataSender 2 seconds later, but only when
	  * that event has a positive sample rate and AdState.canSend allows it for appContext. Each
	  * check is separate, so any subset of the names may be scheduled.
	  */
	 public void repostFailedAdData() {
		 if(Logger.isEnabled()) {
			 Logger.debug("try to repost failed ad data ");
		 }
		 if ((EventConfig.getSampleRate("ad_show") > 0) && (AdState.canSend(appContext, "ad_show"))) {
			 MainHandler.getTaskHandler().postDelayed(new PendingDataSender(appContext, "ad_show"), 2000L);
		 }
		 if ((EventConfig.getSampleRate("ad_show_image") > 0) && (AdState.canSend(appContext, "ad_show_image"))) {
			 MainHandler.getTaskHandler().postDelayed(new PendingDataSender(appContext, "ad_show_image"), 2000L);
		 }
		 if ((EventConfig.getSampleRate("ad_click") > 0) && (AdState.canSend(appContext, "ad_click"))) {
			 MainHandler.getTaskHandler().postDelayed(new PendingDataSender(appContext, "ad_click"), 2000L);
		 }
		 if ((EventConfig.getSampleRate("ad_tracker") > 0) && (AdState.canSend(appContext, "ad_tracker"))) {
			 MainHandler.getTaskHandler().postDelayed(new PendingDataSender(appContext, "ad_tracker"), 2000L);
		 }
		 if ((EventConfig.getSampleRate("ad_getadresource") > 0) && (AdState.canSend(appContext, "ad_getadresource"))) {
			 MainHandler.getTaskHandler().postDelayed(new PendingDataSender(appContext, "ad_getadresource"), 2000L);
		 }
		 if ((EventConfig.getSampleRate("ad_install") > 0) && (AdState.canSend(appContext, "ad_install"))) {
			 MainHandler.getTaskHandler().postDelayed(new PendingDataSender(appContext, "ad_install"), 2000L);
		 }
		 if ((EventConfig.getSampleRate("error") > 0) && (AdState.canSend(appContext, "error"))) {
			 MainHandler.getTaskHandler().postDelayed(new PendingDataSender(appContext, "error"), 2000L);
		 }
		 if ((EventConfig.getSampleRate("error_preload") > 0) && (AdState.canSend(appContext, "error_preload"))) {
			 MainHandler.getTaskHandler().postDelayed(new PendingDataSender(appContext, "error_preload"), 2000L);
		 }
		 if ((EventConfig.getSampleRate("ad_meta") > 0) && (AdState.canSend(appContext, "ad_meta"))) {
			 MainHandler.getTaskHandler().postDelayed(new PendingDataSender(appContext, "ad_meta"), 2000L);
		 }
		 if ((EventConfig.getSampleRate("ad_installpkg") > 0) && (AdState.canSend(appContext, "ad_installpkg"))) {
			 MainHandler.getTaskHandler().postDelayed(new PendingDataSender(appContext, "ad_installpkg"), 2000L);
		 }
	 }

	/**
	 * Package actions post an install task only for real installs; connectivity actions update the
	 * stored network state and may start AdState.
	 */
	public void onReceive(Context context, Intent intent) {
		appContext = context;
		String action = intent.getAction();
		if (("android.intent.action.PACKAGE_REPLACED".equals(action))
				|| ("android.intent.action.PACKAGE_ADDED".equals(action))
				|| ("android.intent.action.PACKAGE_CHANGED".equals(action))
				|| ("android.intent.action.PACKAGE_REMOVED".equals(action))) {
			// For package broadcasts the data URI has the form package:name, so the
			// scheme-specific part is the package name.
			String pkgName = intent.getData().getSchemeSpecificPart();
			PackageInstallTask task = new PackageInstallTask(this,pkgName);
			boolean installed = false;
			// A fresh add, where EXTRA_REPLACING is false, and an update, where PACKAGE_REPLACED
			// carries EXTRA_REPLACING true, count as installs. PACKAGE_CHANGED and PACKAGE_REMOVED
			// never set installed.
			if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
				boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING",false);
				if(!replacing) installed = true;
			} else 	if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
				boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING",false);
				if(replacing) installed = true;
			} else 	if("android.intent.action.PACKAGE_REMOVED".equals(action)) {
				boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING",false);
				if(!replacing) installed = false;
			}
			if (installed) {
				if (Logger.isEnabled()) {
					Logger.debug("install app name=" + pkgName);
				}
				MainHandler.getTaskHandler().post(task);
			}
		} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			boolean sendFailedAd = false;
			boolean wifiConnected = AppFilter.isWifiConnected(context);
			boolean mobileConnected = AppFilter.isMobileConnected(context);
			// sendFailedAd is set when the active transport matches the type stored last time, for
			// example Wi-Fi only while networkType is already NETWORK_WIFI.
			if ((wifiConnected) && (!mobileConnected)) {
				if (networkType == NETWORK_WIFI) {
					sendFailedAd = true;
				}
			} else if ((mobileConnected) && (networkType == NETWORK_MOBILE)) {
				sendFailedAd = true;
			}
			if ((networkInfo != null) && (networkInfo.isAvailable())) {
				// The state is refreshed when the network was not recorded as connected before or
				// the transport is unchanged. Mobile wins when both are up, so Wi-Fi plus mobile
				// records NETWORK_MOBILE.
				if ((!networkConnected) || (sendFailedAd)) {
					networkConnected = wifiConnected | mobileConnected;
					if (mobileConnected) {
						networkType = NETWORK_MOBILE;
					} else {
						networkType = NETWORK_WIFI;
					}
					// AdState.init runs only while AdState.initialized is false; the resend then
					// runs 10 seconds later on the task handler.
					if(!AdState.initialized) {
						AdState.init(appContext);
						MainHandler.getTaskHandler().postDelayed(new RepostTask(this), 10000L);
					}
				}
			} else {
				// No network or an unavailable one clears both fields, so the next available
				// network counts as a new connection.
				networkType = NETWORK_NONE;
				networkConnected = false;
				if (Logger.isEnabled()) {
					Logger.debug("network is not avaliable.");
				}
			}
		}
	}
}
