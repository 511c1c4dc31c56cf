/*
 * Turns an AdMob load failure for one loadAdWithContext call into an error on the caller's
 * AdListener2.
 */
package com.zalrara.pluto.nativead;

import com.ad.cache.AdListener2;
import com.ads.sdk.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.ads.sdk.util.AdNotifier;

class AdMobFailureListener extends AdListener {

    final AdMobAdManager adManager;
    private final AdListener2 callback;

    AdMobFailureListener(AdMobAdManager adManager, AdListener2 callback) {
        this.adManager = adManager;
        this.callback = callback;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        if (Logger.isEnabled()) {
            Logger.debug("AdFailedToLoad, error code is " + errorCode);
        }
        // The SDK's error code appears only in the message text; the reported code is always 1023.
        AdNotifier.notifyAdError(callback, "admob native ad load failed, admob sdk error code is " + errorCode, 1023);
    }
}
