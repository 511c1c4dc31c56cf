/*
 * Gathers the SDK's helpers that touch the device or the outside world. It reads installed
 * packages, connectivity, build and settings values and the advertising id. It keeps two values in
 * private preferences, and downloads icons. Every request URL is expected to pass through
 * formatUrl, which sends it to AdConfig.server when that is set. Several helpers read static state
 * kept elsewhere: AdEventReceiver's last-seen network type and connected flag, and AdConfig's
 * error report mode.
 */
package com.ads.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.ad.cache.response.AdItem;
import com.adsdk.core.config.AdConfig;
import com.ads.sdk.receiver.AdEventReceiver;
import com.b.a.agent.AdState;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * What the SDK reads of the device, the app and the network, and the URLs it requests.
 */
public class AppFilter {
	/**
	 * The private preferences file that holds the values kept by kept().
	 */
	private static final String PREFS = "ad_sdk";

	/** Drops the items whose package is installed on this device, when asked to. */
	public static List<AdItem> filterInstalledApps(Context context, List<AdItem> items, boolean canFilterInstall) {
		// When filtering is off, the same list instance comes back unchanged.
		if (!canFilterInstall) {
			return items;
		}
		// Keeps the items in their order in a new list. An item counts as not installed only when
		// getPackageInfo throws NameNotFoundException, and if every item is installed the result
		// is empty.
		List<AdItem> notInstalled = new LinkedList<AdItem>();
		PackageManager pm = context.getPackageManager();
		for (AdItem item : items) {
			try {
				pm.getPackageInfo(item.getPkgName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				notInstalled.add(item);
			}
		}
		return notInstalled;
	}

	/** Downloads and decodes an icon; null when it can't be had. */
	public static Bitmap loadIcon(String url) {
		InputStream in = null;
		try {
			// Goes through formatUrl, so icons are fetched from AdConfig.server too. The connect
			// timeout is 30 s and the read timeout 50 s.
			HttpURLConnection connection = (HttpURLConnection) new URL(formatUrl(url)).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(50000);
			in = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, so null covers both a failed
			// fetch and a bad image.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error(AdState.stackTraceOf(e));
			}
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				if (Logger.isEnabled()) {
					Logger.error(AdState.stackTraceOf(e));
				}
			}
		}
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Only a connected network counts, and it must be of the Wi-Fi type; a network that is
		// still connecting gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isErrorUploadAllowed(Context context) {
		// Both conditions must hold. AdConfig's errorReportMode defaults to 1, and a config value
		// of 0 turns uploads off even with a network.
		return isNetworkAvailable(context) && AdConfig.getErrorReportMode() != 0;
	}

	/** Puts AdConfig.server's scheme, host and port in place of the URL's, when it is set. */
	public static String formatUrl(String url) {
		if (AdConfig.server == null) {
			return url;
		}
		// Only the path and the raw query survive, so the original host and any fragment are
		// dropped, and escapes stay as they were. For example, with server S, a URL with path
		// /getAdResource and query count=1 becomes S + "/getAdResource?count=1".
		try {
			URI uri = new URI(url);
			return AdConfig.server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		} catch (Exception e) {
			// A URL that does not parse is returned unchanged.
			return url;
		}
	}

	/** A request failed to reach its server: the network counts as lost until it comes back. */
	public static void onRequestError() {
		// The flag is set back only by AdEventReceiver, not by the next successful request.
		AdEventReceiver.networkConnected = false;
	}

	/** An id made once for this install and kept. */
	public static String getDeviceId(Context context) {
		// A fresh UUID is built on every call, but it is stored only the first time; later calls
		// return the stored id.
		return kept(context, "duid", UUID.randomUUID().toString());
	}

	/** The time the SDK first started in this install, kept. */
	public static String getInitTime(Context context) {
		return kept(context, "init_time", "" + System.currentTimeMillis());
	}

	/**
	 * Synchronized on the class, so two threads making the first call cannot store different
	 * values. getDeviceId and getInitTime share this lock. commit writes before the value is
	 * returned.
	 */
	private static synchronized String kept(Context context, String key, String firstValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String value = prefs.getString(key, null);
		if (value == null) {
			value = firstValue;
			prefs.edit().putString(key, value).commit();
		}
		return value;
	}

	/** The tag between the package name and the type in the cache folders' names. */
	public static String getDirTag(Context context) {
		// The same constant for every context.
		return "_koala_";
	}

	public static String getAppInfo(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Gives the package name, a space, and versionName, or versionCode when versionName is
			// null. If the lookup fails, the result is the name with a trailing space.
			version = info.versionName == null ? "" + info.versionCode : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			if (Logger.isEnabled()) {
				Logger.error(AdState.stackTraceOf(e));
			}
		}
		return context.getPackageName() + " " + version;
	}

	public static String getSdkVersion() {
		return AdState.ADVersion;
	}

	public static String getOsInfo(Context context) {
		return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}

	/** The network type AdEventReceiver saw last. */
	public static String getNa() {
		// Any value other than the Wi-Fi and mobile constants, including the start value, is
		// reported as "none".
		if (AdEventReceiver.networkType == AdEventReceiver.NETWORK_WIFI) {
			return "wifi";
		}
		return AdEventReceiver.networkType == AdEventReceiver.NETWORK_MOBILE ? "mobile" : "none";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/** The advertising id, or "" when Play services can't give it. */
	public static String getGaid(Context context) {
		try {
			// Play services refuses this call on the main thread by throwing. That exception is
			// caught like the others, so such a call returns "".
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error(AdState.stackTraceOf(e));
			}
			return "";
		}
	}

	public static String getAid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
