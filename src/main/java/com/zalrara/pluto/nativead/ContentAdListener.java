/*
 * Handles an AdMob content ad loaded by AdMobAdManager.loadAdWithContext: the manager builds a
 * NativeAd2 from it, the caller is notified, and a content view bound to the ad is stored in the
 * manager's contentAdViews under that NativeAd2 for getAdView.
 */
package com.zalrara.pluto.nativead;

import android.content.Context;

import com.ad.cache.AdListener2;
import com.ad.cache.NativeAd2;
import com.ads.sdk.util.Logger;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ads.sdk.util.AdNotifier;

class ContentAdListener implements NativeContentAd.OnContentAdLoadedListener {

    final AdMobAdManager adManager;
    private final String oid;
    private final AdListener2 callback;
    private final Context context;

    ContentAdListener(AdMobAdManager adManager, String oid, AdListener2 callback, Context context) {
        this.adManager = adManager;
        this.oid = oid;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        if (Logger.isEnabled()) {
            Logger.debug("ContentAdLoaded:");
            Logger.debug("ad advertiser> " + nativeContentAd.getAdvertiser());
            Logger.debug("ad body> " + nativeContentAd.getBody());
            Logger.debug("ad callToAction> " + nativeContentAd.getCallToAction());
            Logger.debug("ad extras> " + nativeContentAd.getExtras());
            Logger.debug("ad headline> " + nativeContentAd.getHeadline());
            Logger.debug("ad images> " + nativeContentAd.getImages());
            Logger.debug("ad logo> " + nativeContentAd.getLogo());
        }


        // buildContentAd substitutes a fixed logo when the ad has none, so a logo-less content ad
        // still reaches the caller.
        NativeAd2 adBean = adManager.buildContentAd(nativeContentAd, oid);
        if (adBean != null) {
            AdNotifier.notifyAdEvent(callback, adBean);
            // The view is created with the context captured at load time and bound to this ad
            // before it is stored.
            NativeContentAdView nativeContentAdView = new NativeContentAdView(context);
            nativeContentAdView.setNativeAd(nativeContentAd);
            adManager.contentAdViews.put(adBean, nativeContentAdView);
        } else {
            AdNotifier.notifyAdError(callback, "admob native content ad load failed", 1023);
        }
    }
}
