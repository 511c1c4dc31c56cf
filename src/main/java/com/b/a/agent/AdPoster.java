/*
 * Turns one payload string into a framed binary upload and either sends it to the collector or
 * hands it to DataFileWriter to be saved. post wraps the data through AdState, encrypting the
 * ad-meta types, then prepends the device header, may deflate the result, and finally prepends two
 * flag bytes. It sends with the type query from getTypeParam. Every early exit calls
 * AdAgent.reportError, which queues another post of type "error".
 */
package com.b.a.agent;

import android.content.Context;

import com.b.a.b.cache.DataFileWriter;
import com.ads.sdk.util.AdEventType;
import com.ads.sdk.util.AppFilter;
import com.ads.sdk.util.Compressor;
import com.ads.sdk.util.HttpClient;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.MainHandler;
import com.ads.sdk.util.PostFlags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AdPoster {
	public static void post(Context context, String data, String eventType) {
		if(Logger.isEnabled()){
			Logger.debug("post content=" + data);
		}
		if (data == null) {
			return;
		}

		PostFlags postFlags = new PostFlags();
		postFlags.setCompressed(false);
		postFlags.addFlag(PostFlags.NORMAL); //normal post
		if (AdState.isAdMetaType(eventType)) { //add a flag that this data is encrypted
			postFlags.addFlag(PostFlags.ENCRYPTED);
		}
		// put all data in one buffer and send once
		byte buffer[] = AdState.wrapData(context, data, eventType);
		if (buffer == null) {
			String errorMsg = "ADPost ADData.Wrap return null,so give up sending";
			if(Logger.isEnabled()){
				Logger.debug(errorMsg);
			}

			AdAgent.reportError(context,new Exception(errorMsg));
			return;
		}

		// The limit is 32767 bytes, which matches the signed 2-byte length fields used in the
		// framing.
		if (buffer.length > Short.MAX_VALUE) {
			String errorMsg = "ADPost content too long,so give up sending";
			if(Logger.isEnabled()){
				Logger.debug(errorMsg);//要记录
			}

			AdAgent.reportError(context,new Exception(errorMsg));
			return;
		}
		// The file suffix comes from the per-type timestamp in AdState. Only a type without a case
		// yields an empty stamp, so "_" alone marks that case.
		String endfile = "_" + AdState.getTimeStamp(eventType);
		if (endfile.equals("_")) {
			String errorMsg = "ADPost ADData.getCurrentFile type:"
					+ eventType + " is undefined,so give up sending";

			if(Logger.isEnabled()){
				Logger.debug(errorMsg);//要记录
			}

			AdAgent.reportError(context,new Exception(errorMsg));
			return;
		}


		if (AdState.canSend(context, eventType)) {
			// save keeps the unframed payload so a failed send can be stored without headers; the
			// framing steps below replace buffer.
			byte save[] = buffer.clone();
			ByteArrayOutputStream preOut = new ByteArrayOutputStream();
			
			
			if (!AdState.writeAdHeader(preOut,null, eventType ,context)) {
				String errorMsg = "ADPost ADData.preWrap return false, so give up sending";
			
				if(Logger.isEnabled()){
					Logger.debug(errorMsg);//要记录
				}
				
				AdAgent.reportError(context,new Exception(errorMsg));
				return;
			}

			try {
				preOut.write(save);

				buffer = preOut.toByteArray();

				// Encrypted types are never compressed. For example, a 400-byte error frame is
				// deflated and flagged, while a 100-byte one is sent as is.
				if (buffer.length > 150 && !AdState.isAdMetaType(eventType)) {
					if(Logger.isEnabled()){
							Logger.debug("len too long , compress ");
					}
		
					buffer = Compressor.deflate(buffer);
					postFlags.setCompressed(true);
				}

				ByteArrayOutputStream preSendOut = new ByteArrayOutputStream();
				// The two flag bytes are added after compression, so they stay outside the
				// deflated part and tell whether the rest was compressed.
				if (!AdState.writePreHeader(preSendOut,postFlags)) {
					String errorMsg = "ADPost ADData.PreSendWrap return false, so give up sending";
					
					if(Logger.isEnabled()){
						Logger.debug(errorMsg);//要记录
					}

					AdAgent.reportError(context,new Exception(errorMsg));
					return;
				}
				preSendOut.write(buffer);

				buffer = preSendOut.toByteArray();

			} catch (IOException e) {
				String errorMsg = "ADPost IOException, so give up sending";
				if(Logger.isEnabled()){

					Logger.debug(errorMsg);//要记录

				}

				AdAgent.reportError(context,new Exception(errorMsg,e));
				return;
			}
			String typeParams = getTypeParam(eventType);
			if (typeParams == null) {
				String errorMsg = "ADPost getParams type:"
						+ eventType
						+ " is undefined,so give up sending";

				if(Logger.isEnabled()){
					Logger.debug(errorMsg);//要记录
				}

				AdAgent.reportError(context,new Exception(errorMsg));
				return;
			}

			int responseCode = HttpClient.post(
					"https://collector.example/log/receive",
					AppFilter.getDeviceId(context), typeParams, buffer);

			// Any status other than 200 counts as failure. ad_runningprocess events are then
			// dropped, and other types are queued to DataFileWriter with the unframed copy.
			if (responseCode != 200) {
				if(Logger.isEnabled()){
					Logger.debug("send data fail ,try to save");
				}
				if ("ad_runningprocess".equals(eventType)){
					return;
				}
				MainHandler.getHandler().post(new DataFileWriter(context, endfile, save, eventType));
				return;
			}

			if(Logger.isEnabled()){
				Logger.debug("send post success");
			}


		} else {
			if(Logger.isEnabled()){
				Logger.debug("network not access,try to save");
			}
			if ("ad_runningprocess".equals(eventType)){
				return;
			}
			// Here buffer has not been framed yet, so it holds the same bytes that save holds in
			// the other branch.
			MainHandler.getHandler().post(new DataFileWriter(context, endfile, buffer,eventType));
		}

	}
	
	
	/**
	 * Maps an event type name to the query string for the upload. AdEventType.valueOf throws
	 * IllegalArgumentException for a name that is not a constant. A constant without a case
	 * returns null, which post treats as a reason to stop.
	 */
	public static String getTypeParam(String eventType){
		String type = null;
		AdEventType event = AdEventType.valueOf(eventType);
		switch (event) {

		case error:
			type = "type=error";
			break;
			
		case error_preload:
			type = "type=preloaderror";
			break;
		
		case ad_show:
			type = "type=adshow";
			break;
			
		case ad_click:
			type = "type=adclick";
			break;
			
			
		case ad_tracker:
			type = "type=adtracker";
			break;
	
		case ad_getadresource:
			type = "type=adgetadresource";
			break;
			
	
		case ad_install:
			type = "type=adinstall";
			break;
		case ad_getadresource_timeused:
			type = "type=adgetadresourcetimeused";
			break;
		case ad_show_image:
			type="type=adshowimage";
			break;
		case ad_meta:
			type="type=admeta";
			break;
		case ad_runningprocess:
			type ="type=adrunningprocess";
			break;
			
		case ad_installpkg:
			type ="type=adintallpkg";
			break; 
		default:
			if(Logger.isEnabled()){
				Logger.debug("can't find this type=" + eventType);
			}
			break;
		}
		
		return type;
	}

}
