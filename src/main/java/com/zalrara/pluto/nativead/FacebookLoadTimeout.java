package com.zalrara.pluto.nativead;

import com.ad.cache.AdListener2;
import com.ads.sdk.util.Logger;
import com.facebook.ads.NativeAd;
import com.ads.sdk.util.AdNotifier;

/**
 * Posted with the AdTimings.loadTimeout delay after each Facebook load.
 */
class FacebookLoadTimeout implements Runnable {

    final FacebookAdManager manager;
    private final NativeAd ad;
    private final AdListener2 callback;
    /** Set once this load has timed out; its listener then drops the load's late result. */
    volatile boolean timedOut = false;

    FacebookLoadTimeout(FacebookAdManager manager, NativeAd nativeAd, AdListener2 callback) {
        this.manager = manager;
        this.ad = nativeAd;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (ad != null && !ad.isAdLoaded()) {
            if (Logger.isEnabled()) {
                Logger.debug("FacebookAdManager.postDelayed(): ad loaded timeout");
            }

            // FacebookNativeAdListener drops this load's late result, so this failure is the only
            // result this caller gets. Other loads report their own results.
            timedOut = true;
            AdNotifier.notifyAdError(callback, "facebook native ad load timeout", 1014);
        }
    }
}
