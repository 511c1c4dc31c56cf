/*
 * Builds a JSON error report holding app, SDK, OS and device fields, the exception's stack trace,
 * the current time in ms and an error id from ErrorIdentifier. It returns null when any put throws
 * JSONException, so callers must handle a null report.
 */
package com.b.a.b.report;

import android.content.Context;

import com.b.a.agent.AdState;
import com.ads.sdk.util.AppFilter;
import com.adsdk.core.util.ErrorIdentifier;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReportJson {
	public static String buildErrorReport(Context context, Exception error) {
		try {
			JSONObject payload = new JSONObject();
			payload.put("app", AppFilter.getAppInfo(context));
			payload.put("sdk_version", AppFilter.getSdkVersion());
			payload.put("os", AppFilter.getOsInfo(context));
			payload.put("na", AppFilter.getNa());
			payload.put("model", AppFilter.getModel());
			payload.put("st", AdState.stackTraceOf(error));
			payload.put("ts", System.currentTimeMillis());
			payload.put("eid", ErrorIdentifier.getErrorId(error));
			return payload.toString();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
