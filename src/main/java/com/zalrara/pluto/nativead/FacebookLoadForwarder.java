package com.zalrara.pluto.nativead;

import com.ad.cache.AdListener2;
import com.ad.cache.NativeAd2;
import com.ads.sdk.util.AdNotifier;

/**
 * Passes results straight through for oids without an expiry setting, so the ad is neither cached
 * nor marked used.
 */
class FacebookLoadForwarder implements AdListener2 {

    final FacebookAdManager manager;
    private final AdListener2 callback;

    FacebookLoadForwarder(FacebookAdManager manager, AdListener2 adListener2) {
        this.manager = manager;
        this.callback = adListener2;
    }

    @Override
    public void onAdLoaded(NativeAd2 nativeAd2) {
        AdNotifier.notifyAdEvent(callback, nativeAd2);
    }

    @Override
    public void onError(String s, int i) {
        AdNotifier.notifyAdError(callback, s, i);
    }
}
