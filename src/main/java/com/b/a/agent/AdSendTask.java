/*
 * Runnable that carries one ad event to AdPoster.post when the handler runs it. Any exception
 * thrown by the post, such as one from an unknown type name, is logged and turned into an error
 * report, which queues a separate upload.
 */
package com.b.a.agent;

import android.content.Context;

import com.ads.sdk.util.Logger;

class AdSendTask implements Runnable {
	
	private final String content;
	private final String type;
	private final Context context;

	/**
	 * @param context
	 *            The context.
	 * @param content
	 *            The data to send.
	 * @param type
	 *            The event type of the data.
	 */
	AdSendTask(Context context, String content, String type) {
		this.context = context;
		this.content = content;
		this.type = type;
	}

	@Override
	public void run() {
		try {
			
			AdPoster.post(context, content, type);
		} catch (final Exception e) {
			if(Logger.isEnabled()){
				Logger.debug("ADAgent onAd send AD data fail ,try send one error"+","+AdState.stackTraceOf(e));	
			}			
			AdAgent.reportError(context, new Exception("ADAgent onAd send AD data fail ,try send one error",e));
		}
	}
}
