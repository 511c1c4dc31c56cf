package com.ads.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's handlers: listeners are called on the main looper; network, task and file work run on
 * background threads of their own.
 */
public class MainHandler {
	private static Handler callbackHandler = null;
	private static Handler handler = null;
	private static Handler taskHandler = null;
	private static Handler fileHandler = null;

	public static synchronized Handler getCallbackHandler() {
		if (callbackHandler == null || callbackHandler.getLooper() != Looper.getMainLooper()) {
			callbackHandler = new Handler(Looper.getMainLooper());
		}
		return callbackHandler;
	}

	public static synchronized Handler getHandler() {
		handler = running(handler, "ad-post");
		return handler;
	}

	public static synchronized Handler getTaskHandler() {
		taskHandler = running(taskHandler, "ad-task");
		return taskHandler;
	}

	public static synchronized Handler getFileHandler() {
		fileHandler = running(fileHandler, "ad-file");
		return fileHandler;
	}

	// A handler whose thread has ended would drop every post, so a new thread takes its place.
	private static Handler running(Handler current, String name) {
		if (current != null && current.getLooper().getThread().isAlive()) {
			return current;
		}
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		return new Handler(thread.getLooper());
	}
}
