/*
 * Gathers the app, OS, model and network type into a map on the ad-post thread, then sends it
 * through AdAgent.postAdData as an ad_meta event with an empty placement and id.
 */
package com.b.a.b.meta;

import android.content.Context;

import com.b.a.agent.AdAgent;
import com.ads.sdk.util.AppFilter;
import com.ads.sdk.util.MainHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the app's and the device's meta info once, as an ad_meta event.
 */
public class MetaInfoManager {
	/**
	 * Called once, from AdState.init. The report is posted, and init is synchronized, so postAdData,
	 * which calls init, finds the SDK initialized.
	 */
	public static void init(final Context context) {
		MainHandler.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Map<String, String> meta = new HashMap<String, String>();
				meta.put("app", AppFilter.getAppInfo(context));
				meta.put("os", AppFilter.getOsInfo(context));
				meta.put("model", AppFilter.getModel());
				// Read when the task runs, so it reflects AdEventReceiver's network type at that
				// moment.
				meta.put("na", AppFilter.getNa());
				AdAgent.postAdData(context, "ad_meta", "", "", "meta", meta);
			}
		});
	}
}
