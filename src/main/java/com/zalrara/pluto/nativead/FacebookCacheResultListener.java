package com.zalrara.pluto.nativead;

import com.ad.cache.AdListener2;
import com.ad.cache.NativeAd2;

/**
 * Result of a background fill: the ad is cached as unused and nothing is sent to any caller.
 */
class FacebookCacheResultListener implements AdListener2 {

    final FacebookCacheRetry retry;
    private final String oid;

    FacebookCacheResultListener(FacebookCacheRetry retry, String s) {
        this.retry = retry;
        this.oid = s;
    }

    @Override
    public void onAdLoaded(NativeAd2 nativeAd2) {
        FacebookAdManager.cachedAds.get(oid).add(nativeAd2);
        FacebookAdManager.cacheTimes.put(nativeAd2, System.currentTimeMillis());
        // Clearing the flag on both success and error lets the next cacheAds call schedule another
        // fill.
        FacebookAdManager.cachingFlags.put(oid, false);
    }

    @Override
    public void onError(String s, int i) {
        FacebookAdManager.cachingFlags.put(oid, false);
    }
}
