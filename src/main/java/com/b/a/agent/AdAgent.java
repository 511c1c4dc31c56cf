/*
 * Entry points that queue ad event and error uploads. Each call first runs the one-time
 * AdState.init, then builds a payload and posts a Runnable to the handler from
 * MainHandler.getHandler(), so AdPoster.post runs later on that handler rather than inside the
 * caller.
 */
package com.b.a.agent;

import android.content.Context;

import com.adsdk.core.config.AdConfig;
import com.b.a.b.report.ErrorReportJson;
import com.b.a.b.request.AdRequestJson;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.MainHandler;

import java.util.Map;

public class AdAgent{
    public static void postAdData(Context context, String eventType, String oid, String adId, String ttp, Map<String, String> extraData) {
    	AdState.init(context);		
		String data = AdRequestJson.buildPayload(context, oid, adId, ttp, extraData);
		AdSendTask task = new AdSendTask(context, data, eventType);		
		MainHandler.getHandler().post(task);
    }
    
    public static void reportError(Context context,Exception e) {
    	if(Logger.isEnabled()){
    		Logger.debug("ADAgent::OnError");
    	}
    	AdState.init(context);
    	// Error reports are built and queued only when the configured mode is nonzero; with mode 0
    	// they are dropped without any upload.
    	if (AdConfig.getErrorReportMode() != 0) {
			String stack = ErrorReportJson.buildErrorReport(context, e);
			if(Logger.isEnabled()){
				Logger.debug(stack);
			}
			ErrorSendTask task = new ErrorSendTask(context, stack);			
			MainHandler.getHandler().post(task);
		}
    }
}
