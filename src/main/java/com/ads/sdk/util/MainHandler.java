/*
 * Creates each of the SDK's four Handlers lazily, on first use. Callbacks go to the main looper;
 * post, task and file work each get a HandlerThread of their own. The getters are synchronized, so
 * concurrent first calls still create only one thread per kind. The threads are never quit.
 */
package com.ads.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's handlers: listeners are called on the main looper; network, task and file work run on
 * background threads of their own.
 */
public class MainHandler {
	/**
	 * Null until the matching getter first runs.
	 */
	private static Handler callbackHandler = null;
	private static Handler handler = null;
	private static Handler taskHandler = null;
	private static Handler fileHandler = null;

	public static synchronized Handler getCallbackHandler() {
		if (callbackHandler == null) {
			callbackHandler = new Handler(Looper.getMainLooper());
		}
		return callbackHandler;
	}

	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = newThreadHandler("ad-post");
		}
		return handler;
	}

	public static synchronized Handler getTaskHandler() {
		if (taskHandler == null) {
			taskHandler = newThreadHandler("ad-task");
		}
		return taskHandler;
	}

	public static synchronized Handler getFileHandler() {
		if (fileHandler == null) {
			fileHandler = newThreadHandler("ad-file");
		}
		return fileHandler;
	}

	private static Handler newThreadHandler(String name) {
		HandlerThread thread = new HandlerThread(name);
		// The thread must be started before getLooper, which waits until the thread's looper is
		// ready.
		thread.start();
		return new Handler(thread.getLooper());
	}
}
