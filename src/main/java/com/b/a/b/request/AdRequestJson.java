/*
 * Builds a JSON ad request from the ids and ttp plus an extra object of string parameters, stamped
 * with the current time in ms. It returns null on JSONException.
 */
package com.b.a.b.request;

import android.content.Context;

import com.ads.sdk.util.AppFilter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestJson {
	public static String buildPayload(Context context, String oid, String adId, String ttp, Map<String, String> extraParams) {
		try {
			JSONObject payload = new JSONObject();
			payload.put("oid", oid);
			payload.put("adid", adId);
			payload.put("ttp", ttp);
			
			// Defaults for sdk_version, gaid and aid are filled in only when the key is missing or
			// maps to null, and they are put into the caller's own map when one is passed.
			if (extraParams == null) {
				extraParams = new HashMap<String, String>();
			}

			if (extraParams.get("sdk_version") == null) {
				extraParams.put("sdk_version", AppFilter.getSdkVersion());
			}

			if (extraParams.get("gaid") == null) {
				extraParams.put("gaid", AppFilter.getGaid(context));
			}

			if (extraParams.get("aid") == null) {
				extraParams.put("aid", AppFilter.getAid(context));
			}

			JSONObject extra = new JSONObject();
			for (Map.Entry<String, String> entry : extraParams.entrySet()) {
				extra.put(entry.getKey(), entry.getValue());
			}
			payload.put("extra", extra);

			payload.put("ts", System.currentTimeMillis());

			return payload.toString();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
