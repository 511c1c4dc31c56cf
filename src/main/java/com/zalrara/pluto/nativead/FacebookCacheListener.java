package com.zalrara.pluto.nativead;

import com.ad.cache.AdListener2;
import com.ad.cache.NativeAd2;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.AdNotifier;

/**
 * Handles the immediate load made when the cache held no unused ad.
 */
class FacebookCacheListener implements AdListener2 {

    final FacebookAdManager manager;
    private final AdListener2 callback;
    private final String oid;

    FacebookCacheListener(FacebookAdManager manager, AdListener2 adListener2, String s) {
        this.manager = manager;
        this.callback = adListener2;
        this.oid = s;
    }

    @Override
    public void onAdLoaded(NativeAd2 nativeAd2) {
        if (Logger.isEnabled()) {
            Logger.debug("notify facebook ad loaded, ad title is " + nativeAd2.getLandingUrl());
        }

        AdNotifier.notifyAdEvent(callback, nativeAd2);

        // fetchAd creates the lists for this oid before this load. The ad counts as both cached
        // and shown, so later cache picks skip it. The cache time is what removeExpiredAds reads.
        FacebookAdManager.cachedAds.get(oid).add(nativeAd2);
        FacebookAdManager.usedAds.get(oid).add(nativeAd2);
        FacebookAdManager.cacheTimes.put(nativeAd2, System.currentTimeMillis());
    }

    @Override
    public void onError(String s, int i) {
        AdNotifier.notifyAdError(callback, s, i);
    }
}
