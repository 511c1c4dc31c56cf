/*
 * Serves Facebook native ads for ad slots (oids) as NativeAd2 objects tagged "FB", optionally from
 * a per-slot cache. loadAd2 goes to fetchAd: a slot without a configured expiry gets a plain load,
 * while one with an expiry is served a random unshown cached ad if any, otherwise a fresh load,
 * and cacheAds then schedules one background load to top the cache up. Every load runs through
 * loadFacebookAd, whose listener records the Facebook ad in nativeAds and whose timeout task
 * reports a slow load. The static maps are shared by all instances and listener classes, and each
 * constructor call replaces them with empty ones.
 */
package com.zalrara.pluto.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ad.cache.AdListener2;
import com.ad.cache.AdLoader;
import com.ad.cache.AdRequestSetting;
import com.ad.cache.MessageCallback;
import com.ad.cache.NativeAd2;
import com.adsdk.core.config.AdTimings;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.MainHandler;
import com.facebook.ads.NativeAd;
import com.ads.sdk.util.AdNotifier;
import com.adsdk.core.config.AdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Facebook(广告渠道标记为 FB) 广告位实现.
 *
 * @see NativeAd2
 */
public class FacebookAdManager implements AdLoader {

    /**
     * Links each NativeAd2 handed out to its Facebook ad; registerViewForInteraction and expiry
     * look it up here.
     */
    static Map<NativeAd2, NativeAd> nativeAds = null;

    // 每个广告位已经缓存的广告 <oid -> ad>
    static Map<String, List<NativeAd2>> cachedAds = null;

    // 广告缓存的时间 <bean -> cache time>
    static Map<NativeAd2, Long> cacheTimes = null;

    // 已经被展示出去的广告 <oid -> ads>
    static Map<String, List<NativeAd2>> usedAds = null;

    // 广告点击回调 <fbAd -> callback>
    static Map<NativeAd, MessageCallback> clickCallbacks = null;

    // if is caching ad for a oid
    static Map<String, Boolean> cachingFlags = null;

    Context context;

    public FacebookAdManager(Context context) {
        this.context = context;
        nativeAds = new HashMap<NativeAd2, NativeAd>();
        cachedAds = new HashMap<String, List<NativeAd2>>();
        cacheTimes = new HashMap<NativeAd2, Long>();
        usedAds = new HashMap<String, List<NativeAd2>>();
        clickCallbacks = new HashMap<NativeAd, MessageCallback>();
        cachingFlags = new HashMap<String, Boolean>();
    }


    /**
     * 通过 Facebook 声明的实现把广告数据转换成广告实体数据结构.
     */
    NativeAd2 buildFacebookAd(NativeAd nativeAd, String oid) {
        NativeAd2 adBean = null;
        // Returns null only for a null Facebook ad; otherwise present fields map as icon URL into
        // appName, body into ctaText and extras desc, title into landingUrl and extras title,
        // call-to-action into iconUrl, cover image under trackers key 1200x628.
        if (nativeAd != null) {
            Map<String, String> extras = new HashMap<String, String>();
            adBean = new NativeAd2();
            if (nativeAd.getAdIcon() != null) {
                adBean.setAppName(nativeAd.getAdIcon().getUrl());
            }
            if (nativeAd.getAdBody() != null) {
                adBean.setCtaText(nativeAd.getAdBody());
                extras.put("desc", nativeAd.getAdBody());
            }
            if (nativeAd.getAdTitle() != null) {
                adBean.setLandingUrl(nativeAd.getAdTitle());
                extras.put("title", nativeAd.getAdTitle());
            }
            adBean.setAdChoicesUrl("FB");
            if (nativeAd.getAdCallToAction() != null) {
                adBean.setIconUrl(nativeAd.getAdCallToAction());
            }

            adBean.setImpressionUrl(oid);

            Map<String, String> trackers = new HashMap<String, String>();
            if (nativeAd.getAdCoverImage() != null) {
                trackers.put("1200x628", nativeAd.getAdCoverImage().getUrl());
                adBean.setTrackers(trackers);
            }

            extras.put("strategy", "FB");
            adBean.setExtras(extras);
        }

        return adBean;
    }

    /**
     * The list must be non-empty, since nextInt(0) throws; fetchAd calls this only when at least
     * one unshown ad exists.
     */
    private NativeAd2 pickRandomAd(List<NativeAd2> ads) {
        if (ads == null) {
            return null;
        }
        Random random = new Random();
        return ads.get(random.nextInt(ads.size()));
    }

    /**
     * Schedules at most one background load per oid at a time, and only when AdConfig.cacheCounts
     * has the oid and the cached list is below that count. Example: a count of 3 with 1 cached ad
     * schedules one load; a later fetchAd schedules another once FacebookCacheResultListener has
     * cleared the flag.
     */
    private void cacheAds(final AdRequestSetting adRequestSetting) {
        String oid = adRequestSetting.getOid();

        if (Logger.isEnabled()) {
            Logger.debug(">>> start caching ad for " + oid);
        }

        if (!AdConfig.cacheCounts.containsKey(oid)) {
            if (Logger.isEnabled()) {
                Logger.debug("no need cache ad for " + oid + ", return");
            }
            return;
        }

        int cacheNum = AdConfig.cacheCounts.get(oid);

        // cachedAds must already hold a list for this oid; fetchAd creates it first. The count
        // includes shown ads, since they stay in the list until they expire.
        if (cachedAds.get(oid).size() >= cacheNum) {
            if (Logger.isEnabled()) {
                Logger.debug("already cached  " + cachedAds.get(oid).size() + " for " + oid + ", return");
            }
            return;
        }

        if (cachingFlags.containsKey(oid) && cachingFlags.get(oid)) {
            if (Logger.isEnabled()) {
                Logger.debug("caching ad for " + oid + ", you don't have to cache again, return");
            }
            return;
        }

        // Set before posting, so another fetchAd within the 30 seconds does not queue a second
        // load.
        cachingFlags.put(oid, true);

        if (Logger.isEnabled()) {
            Logger.debug("cached " + cachedAds.get(oid).size() + " facebook native ads for oid " + oid);
            Logger.debug("cache next facebook native ad");
        }

        // 间隔半分钟后再拉取下一条广告
        MainHandler.getHandler().postDelayed(new FacebookCacheRetry(this, adRequestSetting, oid),
                30000L);
    }

    /**
     * 销毁过期的 facebook 广告对象.
     */
    private synchronized void destroyAd(NativeAd nativeAd) {
        // A null ad, as for a NativeAd2 with no nativeAds entry, is skipped.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * 去除过期的广告
     *
     * @param oid 广告位 id
     */
    private void removeExpiredAds(String oid) {
        // Does nothing for an oid that has no cached list yet.
        if (!cachedAds.containsKey(oid) || cachedAds.get(oid) == null) {
            return;
        }
        // 单位:毫秒
        long expiresTime = (AdConfig.expireHours.containsKey(oid) ? AdConfig.expireHours.get(oid) : AdConfig.defaultExpireHours)
                * 60 * 60 * 1000;
        // The expiry is the oid's configured hours or the default, in milliseconds: 2 hours gives
        // 2 × 3,600,000 = 7,200,000 ms. Expired ads are collected here and removed after the loop,
        // since removing from the list while iterating it would throw
        // ConcurrentModificationException.
        List<NativeAd2> expiredAds = new ArrayList<NativeAd2>();
        for (NativeAd2 ad : cachedAds.get(oid)) {
            if (!cacheTimes.containsKey(ad)) {
                continue;
            }
            long cachedTime = cacheTimes.get(ad).longValue();
            if (System.currentTimeMillis() - cachedTime > expiresTime) {
                // Expired ads are destroyed and dropped, shown or not; a shown one leaves usedAds
                // and its click callback goes too.
                if (usedAds.containsKey(oid)) {
                    usedAds.get(oid).remove(ad);
                }
                // The click callback is keyed by the Facebook ad, so it and destroyAd must run
                // before nativeAds loses the link.
                clickCallbacks.remove(nativeAds.get(ad));
                destroyAd(nativeAds.get(ad));
                cacheTimes.remove(ad);
                nativeAds.remove(ad);
                expiredAds.add(ad);
            }
        }
        for (NativeAd2 ad : expiredAds) {
            cachedAds.get(oid).remove(ad);
        }
    }

    /**
     * 获取一条 facebook 广告返回给调用方
     */
    private void fetchAd(final AdRequestSetting adRequestSetting, final AdListener2 adListener) {
        final String oid = adRequestSetting.getOid();

        if (Logger.isEnabled()) {
            Logger.debug("facebook native ad cache:");
            Set<Map.Entry<String, List<NativeAd2>>> entrySet = cachedAds.entrySet();
            Iterator<Map.Entry<String, List<NativeAd2>>> entrySetIterator = entrySet.iterator();
            while (entrySetIterator.hasNext()) {
                Map.Entry<String, List<NativeAd2>> entry = entrySetIterator.next();
                String cachedOid = entry.getKey();
                Logger.debug("oid is " + cachedOid);
                List<NativeAd2> cachedAdList = entry.getValue();
                Iterator<NativeAd2> cachedAdListIterator = cachedAdList.iterator();
                while (cachedAdListIterator.hasNext()) {
                    NativeAd2 bean = cachedAdListIterator.next();
                    Logger.debug("ad is " + bean.getLandingUrl());
                }
            }

            Logger.debug("facebook native ad in used :");
            Set<Map.Entry<String, List<NativeAd2>>> usedEntrySet = usedAds.entrySet();
            Iterator<Map.Entry<String, List<NativeAd2>>> usedEntryIterator = usedEntrySet.iterator();
            while (usedEntryIterator.hasNext()) {
                Map.Entry<String, List<NativeAd2>> usedEntry = usedEntryIterator.next();
                String usedOid = usedEntry.getKey();
                Logger.debug("oid is " + usedOid);
                List<NativeAd2> usedAdList = usedEntry.getValue();
                Iterator<NativeAd2> usedAdListIterator = usedAdList.iterator();
                while (usedAdListIterator.hasNext()) {
                    NativeAd2 bean = usedAdListIterator.next();
                    Logger.debug("ad is " + bean.getLandingUrl());
                }
            }
        }

        // An entry in AdConfig.expireHours is what enables caching for the slot; without one, each
        // request is a fresh load and nothing is stored.
        if (!AdConfig.expireHours.containsKey(oid)) {
            // 未配置该广告位的缓存过期时间则直接加载一条返回给调用方
            loadFacebookAd(adRequestSetting, new FacebookLoadForwarder(this, adListener));
        } else {
            // 1. 从广告缓存列表里获取广告
            // 2. 缓存广告不够则立即获取一条广告返回给调用方
            // 3. 延时继续获取广告放入缓存
            if (!cachedAds.containsKey(oid)) {
                // Created before cacheAds and the cache listeners run, since they read
                // cachedAds.get(oid) and usedAds.get(oid) unchecked.
                cachedAds.put(oid, new ArrayList<NativeAd2>());
            }
            if (!usedAds.containsKey(oid)) {
                usedAds.put(oid, new ArrayList<NativeAd2>());
            }
            // 清除过期的广告
            removeExpiredAds(oid);
            // 若缓存中仍有广告则直接取用已有的缓存广告
            if ((cachedAds.get(oid).size() - usedAds.get(oid).size()) > 0) {
                List<NativeAd2> unusedAds = new ArrayList<NativeAd2>();
                List<NativeAd2> alreadyUsedAds = usedAds.get(oid);

                for (NativeAd2 ad : cachedAds.get(oid)) {
                    if (!alreadyUsedAds.contains(ad)) {
                        unusedAds.add(ad);
                    }
                }

                NativeAd2 randomAd = pickRandomAd(unusedAds);
                if (randomAd != null) {
                    if (Logger.isEnabled()) {
                        Logger.debug("notify facebook ad loaded, ad title is " + randomAd.getLandingUrl());
                    }
                    // A shown cached ad is not picked again; it stays in both lists until
                    // removeExpiredAds drops it.
                    usedAds.get(oid).add(randomAd);
                    AdNotifier.notifyAdEvent(adListener, randomAd);
                }
            } else {
                // With no unshown ad left, the fresh ad is shown and also recorded as cached and
                // already used.
                loadFacebookAd(adRequestSetting, new FacebookCacheListener(this, adListener, oid));
            }

            // 补充缓存广告
            cacheAds(adRequestSetting);
        }
    }

    /**
     * 拉取一个 Facebook 原生广告
     */
    final void loadFacebookAd(final AdRequestSetting adRequestSetting, AdListener2 adListener) {
        String oid = adRequestSetting.getOid();
        final String placementId;
        // Placement id comes from AdConfig.placementIds for the oid, else the request's non-empty
        // format, else AdConfig.defaultPlacementId.
        if (AdConfig.placementIds.containsKey(oid)) {
            placementId = AdConfig.placementIds.get(oid);
        } else if (!TextUtils.isEmpty(adRequestSetting.getFormat())) {
            placementId = adRequestSetting.getFormat();
        } else {
            placementId = AdConfig.defaultPlacementId;
        }

        NativeAd nativeAd = new NativeAd(context, placementId);
        // The listener gets the timeout task so it can cancel it on a result and drop a result
        // that comes after it fired.
        FacebookLoadTimeout loadTimeout = new FacebookLoadTimeout(this, nativeAd, adListener);
        nativeAd.setAdListener(new FacebookNativeAdListener(this, loadTimeout, adListener, nativeAd, oid, adRequestSetting));
        nativeAd.loadAd();
        // If this runs while the ad is still not loaded, adListener gets error 1014.
        MainHandler.getHandler().postDelayed(loadTimeout, AdTimings.loadTimeout);
    }

    /**
     * Registers the app's view for a loaded ad: a click on it is the ad's click, which is reported
     * and told to the callback.
     */
    public void registerViewForInteraction(NativeAd2 ad, View view, MessageCallback callback) {
        // An ad never loaded here, or already expired, has no entry, and the call does nothing.
        NativeAd nativeAd = nativeAds.get(ad);
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(view);
            clickCallbacks.put(nativeAd, callback);
        }
    }

    @Override
    public void loadAd2(AdRequestSetting adRequestSetting, AdListener2 adListener) {
        // An empty or null oid fails at once with code 1004, before any cache lookup.
        if (TextUtils.isEmpty(adRequestSetting.getOid())) {
            AdNotifier.notifyAdError(adListener, "oid is null, ad load failed", 1004);
            return;
        }

        fetchAd(adRequestSetting, adListener);
    }
}
