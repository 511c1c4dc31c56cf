/*
 * Handles an AdMob app-install ad loaded by AdMobAdManager.loadAdWithContext. The manager builds a
 * NativeAd2 from it, the caller is notified, and an AdMob install view bound to the ad is stored
 * in the manager's installAdViews under that NativeAd2 so getAdView can return it. An ad with no
 * icon yields no NativeAd2, and the caller gets an error with code 1023 instead.
 */
package com.zalrara.pluto.nativead;

import android.content.Context;

import com.ad.cache.AdListener2;
import com.ad.cache.NativeAd2;
import com.ads.sdk.util.Logger;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.ads.sdk.util.AdNotifier;

class AppInstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

    private final AdListener2 callback;
    final AdMobAdManager adManager;
    private final String oid;
    private final Context context;

    AppInstallAdListener(AdMobAdManager adManager, String oid, AdListener2 callback,
                         Context context) {
        this.adManager = adManager;
        this.oid = oid;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        // Dumps the loaded fields only when debug logging is on; it does not affect the result.
        if (Logger.isEnabled()) {
            Logger.debug("AppInstallAdLoaded:");
            Logger.debug("ad icon> " + (nativeAppInstallAd.getIcon() == null ? null : nativeAppInstallAd.getIcon().getUri()));
            Logger.debug("ad headline> " + nativeAppInstallAd.getHeadline());
            Logger.debug("ad body> " + nativeAppInstallAd.getBody());
            Logger.debug("ad callToAction> " + nativeAppInstallAd.getCallToAction());
            Logger.debug("ad images> " + nativeAppInstallAd.getImages());
            Logger.debug("ad extras> " + nativeAppInstallAd.getExtras());
            Logger.debug("ad price> " + nativeAppInstallAd.getPrice());
            Logger.debug("ad star rating> " + nativeAppInstallAd.getStarRating());
            Logger.debug("ad store> " + nativeAppInstallAd.getStore());
        }

        NativeAd2 adBean = adManager.buildInstallAd(nativeAppInstallAd, oid);
        if (adBean != null) {
            AdNotifier.notifyAdEvent(callback, adBean);
            // Binding with setNativeAd here means the view getAdView returns already carries this
            // AdMob ad.
            NativeAppInstallAdView appInstallView = new NativeAppInstallAdView(context);
            appInstallView.setNativeAd(nativeAppInstallAd);
            adManager.installAdViews.put(adBean, appInstallView);
        } else {
            AdNotifier.notifyAdError(callback, "admob native installed ad load failed", 1023);
        }
    }
}
