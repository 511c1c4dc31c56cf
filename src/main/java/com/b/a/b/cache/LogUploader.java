/*
 * Uploads one cached file's bytes to the collector and tells the caller whether the file is
 * finished with. True also covers data that is empty, too large, or of a type with no type
 * parameter, so such files are deleted rather than retried. False comes from a failed pre-header,
 * a write error, or a non-200 response.
 */
package com.b.a.b.cache;

import android.content.Context;

import com.b.a.agent.AdPoster;
import com.b.a.agent.AdState;
import com.ads.sdk.util.AppFilter;
import com.ads.sdk.util.Compressor;
import com.ads.sdk.util.HttpClient;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.PostFlags;

import java.io.ByteArrayOutputStream;

public class LogUploader {
	public static boolean sendData(Context context, byte[] data, String type) {
		if (data == null || data.length == 0) {
			return true;
		}

		PostFlags flags = new PostFlags();
		flags.setMode(PostFlags.MODE_UPLOAD);
		flags.setCompressed(false);

		
		// Data over 150 bytes is deflated and flagged as compressed. The 40000-byte limit below
		// applies to the size after compression, and a file still over it is replaced by a short
		// error post.
		if (data.length > 150) {
			if (Logger.isEnabled()) {
				Logger.debug(type + " data from file len too long , compress ");
			}
			data = Compressor.deflate(data); //compress data.
			flags.setCompressed(true);
		}
		
		if (data.length > 40000) {
			String errorMessage = type + "length is too big " + data.length;
			HttpClient.post("https://collector.example/log/receive", AppFilter.getDeviceId(context), "type=error", errorMessage.getBytes());
			return true;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (!AdState.writePreHeader(baos, flags)) {
			return false;
		}

		try {
			baos.write(data);
			data = baos.toByteArray();
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.error(AdState.stackTraceOf(e));
			}
			return false;
		}

		String typeParam = AdPoster.getTypeParam(type);
		if (typeParam == null) {
			return true;
		}
		int responseCode = HttpClient.post("https://collector.example/log/receive", AppFilter.getDeviceId(context), typeParam, data);
		return responseCode == 200;
	}
}
