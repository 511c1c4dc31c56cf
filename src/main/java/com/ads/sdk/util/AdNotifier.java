/*
 * Hands ad results, errors, progress, lists and plain messages to listeners by posting small tasks
 * to the callback handler, so the listener methods run on that handler's thread rather than the
 * caller's. Every method first checks its listener or callback, and a null one makes the call do
 * nothing. The ad, list and message values are passed on as given and read when the posted task
 * runs.
 */
package com.ads.sdk.util;

import com.ad.cache.AdListListener;
import com.ad.cache.AdListener2;
import com.ad.cache.MessageCallback;
import com.ad.cache.NativeAd2;

import java.util.List;

public class AdNotifier {
    public static void notifyAdEvent(AdListener2 listener, NativeAd2 ad) {
        if(listener !=null) {
            MainHandler.getCallbackHandler().post(new AdEventTask(listener,ad));
        }
    }

    public static void notifyAdError(AdListener2 listener, String message,int code) {
        if(listener !=null) {
            MainHandler.getCallbackHandler().post(new AdErrorTask(listener,message,code));
        }
    }

    /**
     * callback and message are final because the anonymous Runnable captures them.
     */
    public static void notifyMessage(final MessageCallback callback, final String message) {
        if(callback != null) {
            MainHandler.getCallbackHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onMessage(message);
                }
            });
        }
    }

    public static void notifyAdProgress(AdListListener listener, String message,int code) {
        if(listener != null) {
            MainHandler.getCallbackHandler().post(new AdProgressTask(listener,message,code));
        }
    }
    public static void notifyAdList(AdListListener listener,String tag,List<NativeAd2> ads) {
        if(listener != null) {
            MainHandler.getCallbackHandler().post(new AdListTask(listener,tag,ads));
        }
    }
}
