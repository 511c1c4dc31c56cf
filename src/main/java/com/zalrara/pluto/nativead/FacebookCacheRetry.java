/*
 * Runnable that cacheAds posts 30 seconds ahead; when it runs it loads one Facebook ad for the
 * slot and hands the result to FacebookCacheResultListener.
 */
package com.zalrara.pluto.nativead;

import com.ad.cache.AdRequestSetting;

class FacebookCacheRetry implements Runnable {

    final FacebookAdManager manager;
    private final AdRequestSetting request;
    private final String oid;

    FacebookCacheRetry(FacebookAdManager manager, AdRequestSetting adRequestSetting, String oid) {
        this.manager = manager;
        this.request = adRequestSetting;
        this.oid = oid;
    }

    @Override
    public void run() {
        manager.loadFacebookAd(request, new FacebookCacheResultListener(this, oid));
    }
}
