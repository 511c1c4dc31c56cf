/*
 * Runnable that uploads one error report as type "error" through AdPoster.post. Exceptions thrown
 * out of that post are only logged, not reported again.
 */
package com.b.a.agent;

import android.content.Context;

import com.ads.sdk.util.Logger;

class ErrorSendTask implements Runnable {
	
	private final String content;
	private final Context context;

	/**
	 * @param context
	 *            The context.
	 * @param content
	 *            The error report to send.
	 */
	ErrorSendTask(Context context, String content) {
		this.context = context;
		this.content = content;
	}

	@Override
	public void run() {
		try {					
			AdPoster.post(context, content, "error");
		} catch (final Exception e) {
			if(Logger.isEnabled()){
				Logger.error(AdState.stackTraceOf(e));
			}			
		}
	}
}
