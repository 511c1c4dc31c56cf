/*
 * Wraps the caller's listener for the fresh load fetchAd makes when a caching slot has no unshown
 * ad. A loaded ad goes to the caller and is then recorded as cached, already used and timestamped
 * now, so it counts toward the cache size and expires like the others; an error is only forwarded.
 */
package com.zalrara.pluto.nativead;

import com.ad.cache.AdListener2;
import com.ad.cache.NativeAd2;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.AdNotifier;

class FacebookCacheListener implements AdListener2 {

    final FacebookAdManager manager;
    private final AdListener2 callback;
    private final String oid;

    FacebookCacheListener(FacebookAdManager manager, AdListener2 callback, String oid) {
        this.manager = manager;
        this.callback = callback;
        this.oid = oid;
    }

    @Override
    public void onAdLoaded(NativeAd2 ad) {
        if (Logger.isEnabled()) {
            Logger.debug("notify facebook ad loaded, ad title is " + ad.getLandingUrl());
        }

        AdNotifier.notifyAdEvent(callback, ad);

        FacebookAdManager.cachedAds.get(oid).add(ad);
        FacebookAdManager.usedAds.get(oid).add(ad);
        FacebookAdManager.cacheTimes.put(ad, System.currentTimeMillis());
    }

    @Override
    public void onError(String message, int code) {
        AdNotifier.notifyAdError(callback, message, code);
    }
}
