/*
 * Holds the SDK's settings as static state shared by every caller. The server-driven values start
 * at defaults. init applies the JSON last saved to private preferences, and refreshConfig fetches
 * new JSON, applies it, and saves it only when it parsed. The public maps and fields are set
 * directly by the app; server redirects every URL the SDK requests.
 */
package com.adsdk.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ads.sdk.util.HttpClient;
import com.ads.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings: those the SDK's server sends (kept from the last refresh), the Facebook
 * settings the app fills, and the server every URL is sent to.
 */
public class AdConfig {
	private static final String PREFS = "ad_config";
	private static final String KEY_CONFIG = "config";
	private static final String CONFIG_URL = "http://collector.example/getAdConfig";

	/**
	 * Defaults, used until a config is applied. For example, up to 3 page requests are made per
	 * list request when queries are supported.
	 */
	private static int maxRequestCount = 3;
	private static int minTotalCount = 0;
	private static int iconSwitch = 0;
	private static int adResourceSwitch = 0;
	private static int errorReportMode = 1;

	/** Facebook: hours a cached ad of an oid stays usable; oids without one are not cached. */
	public static Map<String, Integer> expireHours = new HashMap<String, Integer>();
	/** Facebook: the placement id to load for an oid. */
	public static Map<String, String> placementIds = new HashMap<String, String>();
	/** Facebook: how many ads to keep cached for an oid. */
	public static Map<String, Integer> cacheCounts = new HashMap<String, Integer>();
	public static String defaultPlacementId = "";
	public static int defaultExpireHours = 1;

	/**
	 * Scheme, host and port (for example "http://127.0.0.1:8080") that replace those of every URL
	 * the SDK requests; null keeps the URLs as given.
	 */
	public static String server = null;

	/** Applies the config saved by the last refresh. */
	public static void init(Context context) {
		String saved = prefs(context).getString(KEY_CONFIG, null);
		if (saved != null) {
			apply(saved);
		}
	}

	/** Fetches the config from the SDK's server, saves and applies it. */
	public static void refreshConfig(Context context) {
		// An empty answer is ignored, so the current values and the saved JSON both stay.
		String json = HttpClient.get(CONFIG_URL, "");
		if (!TextUtils.isEmpty(json) && apply(json)) {
			// The JSON is saved only after apply succeeded, so init never reloads text that failed
			// to parse; apply() writes in the background.
			prefs(context).edit().putString(KEY_CONFIG, json).apply();
		}
	}

	private static boolean apply(String json) {
		try {
			JSONObject config = new JSONObject(json);
			// optInt keeps the current value when a key is missing or not numeric. For example,
			// {"max_request_count":2} changes only that value and leaves the rest as they were.
			maxRequestCount = config.optInt("max_request_count", maxRequestCount);
			minTotalCount = config.optInt("min_total_count", minTotalCount);
			iconSwitch = config.optInt("icon_switch", iconSwitch);
			adResourceSwitch = config.optInt("ad_resource_switch", adResourceSwitch);
			errorReportMode = config.optInt("error_report_mode", errorReportMode);
			// Returns true even when no known key is present, so "{}" is saved too.
			return true;
		} catch (JSONException e) {
			if (Logger.isEnabled()) {
				Logger.error("bad config: " + json);
			}
			// Only text that is not a JSON object gets here; nothing was changed, and
			// refreshConfig does not save it.
			return false;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getMaxRequestCount(boolean querySupported) {
		// Without query support the answer is always 1, whatever the config says.
		return querySupported ? maxRequestCount : 1;
	}

	public static int getMinTotalCount() {
		return minTotalCount;
	}

	public static int getIconSwitch() {
		return iconSwitch;
	}

	public static int getAdResourceSwitch() {
		return adResourceSwitch;
	}

	public static int getErrorReportMode() {
		return errorReportMode;
	}
}
