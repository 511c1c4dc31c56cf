package com.zalrara.pluto.nativead;

import com.ad.cache.AdListener2;
import com.ads.sdk.util.Logger;
import com.facebook.ads.NativeAd;
import com.zalrara.pluto.util.AdCallbacks;

/**
 * Posted with the AdTimings.loadTimeout delay after each Facebook load.
 */
class FacebookLoadTimeout implements Runnable {

    final FacebookAdManager manager;
    private final NativeAd ad;
    private final AdListener2 callback;

    FacebookLoadTimeout(FacebookAdManager manager, NativeAd nativeAd, AdListener2 adListener2) {
        this.manager = manager;
        this.ad = nativeAd;
        this.callback = adListener2;
    }

    @Override
    public void run() {
        if (ad != null && !ad.isAdLoaded()) {
            if (Logger.isEnabled()) {
                Logger.debug("FacebookAdManager.postDelayed(): ad loaded timeout");
            }

            // Pausing makes FacebookNativeAdListener drop this load's late result, and those of
            // other loads, so this failure is the only result this caller gets.
            manager.setPaused(true);
            AdCallbacks.notifyFailed(callback, "facebook native ad load timeout", 1014);
        }
    }
}
