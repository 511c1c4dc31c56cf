/*
 * Takes the result of a background cache load: a loaded ad joins cachedAds unshown with the
 * current time, and either outcome clears the oid's caching flag so cacheAds can schedule the next
 * load. No caller is notified.
 */
package com.zalrara.pluto.nativead;

import com.ad.cache.AdListener2;
import com.ad.cache.NativeAd2;

class FacebookCacheResultListener implements AdListener2 {

    final FacebookCacheRetry retry;
    private final String oid;

    FacebookCacheResultListener(FacebookCacheRetry retry, String oid) {
        this.retry = retry;
        this.oid = oid;
    }

    @Override
    public void onAdLoaded(NativeAd2 ad) {
        FacebookAdManager.cachedAds.get(oid).add(ad);
        FacebookAdManager.cacheTimes.put(ad, System.currentTimeMillis());
        FacebookAdManager.cachingFlags.put(oid, false);
    }

    @Override
    public void onError(String message, int code) {
        FacebookAdManager.cachingFlags.put(oid, false);
    }
}
