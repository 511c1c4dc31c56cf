/*
 * Receives the Facebook SDK's events for one load started by FacebookAdManager.loadFacebookAd. A
 * load or error cancels the pending timeout task and reports to the given AdListener2, unless the
 * timeout already fired; a loaded ad is also recorded in nativeAds. Clicks are posted as ad_click
 * events and passed to any click callback registered for the ad.
 */
package com.zalrara.pluto.nativead;

import com.ad.cache.AdListener2;
import com.ad.cache.AdRequestSetting;
import com.ad.cache.NativeAd2;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.MainHandler;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.ads.sdk.util.AdNotifier;
import com.b.a.agent.AdAgent;

import java.util.HashMap;
import java.util.Map;

class FacebookNativeAdListener implements AdListener {

    final FacebookAdManager manager;
    private final FacebookLoadTimeout timeoutTask;
    private final AdListener2 callback;
    private final NativeAd ad;
    private final String oid;
    private final AdRequestSetting request;

    FacebookNativeAdListener(FacebookAdManager manager, FacebookLoadTimeout timeoutTask, AdListener2 callback, NativeAd nativeAd, String oid, AdRequestSetting adRequestSetting) {
        this.manager = manager;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
        this.ad = nativeAd;
        this.oid = oid;
        this.request = adRequestSetting;
    }

    @Override
    public void onAdClicked(Ad clickedAd) {
        // 上报点击事件
        if (Logger.isEnabled()) {
            Logger.debug("loadNativeAd.onAdClicked() > facebook native ad clicked.");
        }
        Map<String, String> params = new HashMap<String, String>();
        // Click data comes from the stored Facebook ad, not from the clickedAd argument.
        params.put("desc", ad.getAdBody());
        params.put("title", ad.getAdTitle());
        params.put("strategy", "FB");

        AdAgent.postAdData(manager.context, "ad_click", request.getOid(),
                "0", "click", params);
        // A callback exists only after registerViewForInteraction and until the ad expires.
        if (FacebookAdManager.clickCallbacks.containsKey(ad)) {
            AdNotifier.notifyMessage(FacebookAdManager.clickCallbacks.get(ad), "facebook ad clicked > " + ad.getAdTitle());
        }
    }

    @Override
    public void onAdLoaded(Ad loadedAd) {
        // After this load timed out, its result is ignored and the caller gets nothing further
        // from here.
        if (timeoutTask.timedOut) {
            return;
        }
        // Removing the posted task keeps it from later reporting a timeout for a load that has a
        // result.
        MainHandler.getHandler().removeCallbacks(timeoutTask);
        NativeAd2 adBean = manager.buildFacebookAd(ad, oid);
        if (adBean != null) {
            if (Logger.isEnabled()) {
                Logger.debug("facebook ad loaded for " + oid);
            }
            AdNotifier.notifyAdEvent(callback, adBean);
            // Recorded after the caller is notified; registerViewForInteraction and expiry find
            // the Facebook ad through this entry.
            FacebookAdManager.nativeAds.put(adBean, ad);
        } else {
            AdNotifier.notifyAdError(callback, "facebook native ad load failed when populated.", 1013);
        }
    }

    @Override
    public void onError(Ad failedAd, AdError adError) {
        if (Logger.isEnabled()) {
            // This is logged before the timeout check, so errors are logged even when dropped.
            Logger.debug("load fb ad failed, error message is " + adError.getErrorMessage());
        }
        if (timeoutTask.timedOut) {
            return;
        }
        MainHandler.getHandler().removeCallbacks(timeoutTask);
        // Load failures and failed builds both use code 1013.
        AdNotifier.notifyAdError(callback, "load facebook ad failed, error message is " + adError.getErrorMessage(), 1013);
    }
}
