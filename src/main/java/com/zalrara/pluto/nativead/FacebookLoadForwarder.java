/*
 * Passes load results straight to the caller for slots without a configured expiry; unlike
 * FacebookCacheListener it records nothing in the caches.
 */
package com.zalrara.pluto.nativead;

import com.ad.cache.AdListener2;
import com.ad.cache.NativeAd2;
import com.ads.sdk.util.AdNotifier;

class FacebookLoadForwarder implements AdListener2 {

    final FacebookAdManager manager;
    private final AdListener2 callback;

    FacebookLoadForwarder(FacebookAdManager manager, AdListener2 callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onAdLoaded(NativeAd2 ad) {
        AdNotifier.notifyAdEvent(callback, ad);
    }

    @Override
    public void onError(String message, int code) {
        AdNotifier.notifyAdError(callback, message, code);
    }
}
