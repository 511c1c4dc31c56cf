/*
 * Loads AdMob native ads for an ad slot and turns each into a NativeAd2 tagged "AM". One AdMob
 * loader accepts both the app-install and the content format; the matching listener calls back
 * into buildInstallAd or buildContentAd, reports the result to the caller's AdListener2, and
 * stores an AdMob view bound to the loaded ad in one of the two maps here. getAdView later looks a
 * NativeAd2 up in those maps, so it finds an ad only after its listener has run.
 */
package com.zalrara.pluto.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ad.cache.AdListener2;
import com.ad.cache.AdLoader;
import com.ad.cache.AdRequestSetting;
import com.ad.cache.NativeAd2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.HashMap;
import java.util.Map;

/**
 * AdMob(广告渠道标记为 AM) 广告位实现.
 *
 * @see NativeAd2
 */
public class AdMobAdManager implements AdLoader {
    /**
     * Context used by loadAd2; loadAdWithContext takes its own instead.
     */
    private Context context;
    /**
     * Views for loaded content ads, keyed by the NativeAd2 handed to the caller; ContentAdListener
     * fills it and getAdView reads it.
     */
    Map<NativeAd2, NativeContentAdView> contentAdViews = null;
    /**
     * Same as contentAdViews for app-install ads, filled by AppInstallAdListener.
     */
    Map<NativeAd2, NativeAppInstallAdView> installAdViews = null;

    public AdMobAdManager(Context context) {
        this.context = context;
        contentAdViews = new HashMap<NativeAd2, NativeContentAdView>();
        installAdViews = new HashMap<NativeAd2, NativeAppInstallAdView>();
    }

    /**
     * 解析 AdMob 安装包应用广告.
     */
    NativeAd2 buildInstallAd(NativeAppInstallAd ad, String oid) {
        NativeAd2 nativeAd = new NativeAd2();
        // An ad with no icon URI yields null, which AppInstallAdListener reports as an error;
        // unlike buildContentAd there is no fallback.
        if (ad.getIcon() == null || ad.getIcon().getUri() == null ||
                TextUtils.isEmpty(ad.getIcon().getUri().toString())) {
            return null;
        } else {
            // Fields are filled in this fixed mapping: icon URI into appName, headline into
            // landingUrl, body into ctaText, call-to-action into iconUrl, star rating into
            // adSource; blank text leaves its field unset.
            nativeAd.setAppName(ad.getIcon().getUri().toString());
            if (!TextUtils.isEmpty(ad.getHeadline())) {
                nativeAd.setLandingUrl(ad.getHeadline().toString());
            }
            if (!TextUtils.isEmpty(ad.getBody())) {
                nativeAd.setCtaText(ad.getBody().toString());
            }
            if (!TextUtils.isEmpty(ad.getCallToAction())) {
                nativeAd.setIconUrl(ad.getCallToAction().toString());
            }
            if (ad.getImages() != null) {
                Map<String, String> trackers = new HashMap<String, String>();
                // Every image is stored under the same key, so only the last image's URI remains;
                // with two images the map holds one entry, for the second.
                for (NativeAd.Image image : ad.getImages()) {
                    trackers.put("1200x628", image.getUri().toString());
                }
                nativeAd.setTrackers(trackers);
            }
            if (ad.getStarRating() != null) {
                nativeAd.setAdSource(ad.getStarRating().toString());
            }
            // "AM" goes both in adChoicesUrl and in the extras under strategy, and the slot's oid
            // goes in impressionUrl.
            nativeAd.setAdChoicesUrl("AM");

            nativeAd.setImpressionUrl(oid);

            Map<String, String> extras = new HashMap<String, String>();
            extras.put("strategy", "AM");
            nativeAd.setExtras(extras);
        }

        return nativeAd;
    }

    /**
     * 解析 AdMob 内容应用广告.
     */
    NativeAd2 buildContentAd(NativeContentAd ad, String oid) {
        NativeAd2 nativeAd = new NativeAd2();
        // Never returns null: a missing or blank logo URI is replaced by a fixed image URL, and
        // the other fields follow buildInstallAd's mapping without star rating.
        if (ad.getLogo() == null || ad.getLogo().getUri() == null ||
                TextUtils.isEmpty(ad.getLogo().getUri().toString())) {
            nativeAd.setAppName("https://lh5.ggpht.com/tq3WqEUxtRyBn-d_0t3j6WKNHuJDrmLq-FE3GAYrsAMQFIaS7FIgRLfzzql2SvfvLqto=w100-rw");
        } else {
            nativeAd.setAppName(ad.getLogo().getUri().toString());
        }
        if (!TextUtils.isEmpty(ad.getHeadline())) {
            nativeAd.setLandingUrl(ad.getHeadline().toString());
        }
        if (!TextUtils.isEmpty(ad.getBody())) {
            nativeAd.setCtaText(ad.getBody().toString());
        }
        if (!TextUtils.isEmpty(ad.getCallToAction())) {
            nativeAd.setIconUrl(ad.getCallToAction().toString());
        }
        if (ad.getImages() != null) {
            Map<String, String> trackers = new HashMap<String, String>();
            for (NativeAd.Image image : ad.getImages()) {
                trackers.put("1200x628", image.getUri().toString());
            }
            nativeAd.setTrackers(trackers);
        }
        nativeAd.setAdChoicesUrl("AM");

        nativeAd.setImpressionUrl(oid);

        Map<String, String> extras = new HashMap<String, String>();
        extras.put("strategy", "AM");
        nativeAd.setExtras(extras);

        return nativeAd;
    }

    /**
     * 从 AdMob 平台加载原生广告
     */
    public void loadAdWithContext(Context context, String oid, AdListener2 adListener) {
        // This uses the context argument, not the field, and the slot's oid as its AdMob ad unit
        // id. One request serves either format, and each loaded format goes to its own listener.
        // Load failures go to AdMobFailureListener.
        com.google.android.gms.ads.AdLoader adLoader = new com.google.android.gms.ads.AdLoader.Builder(context, oid)
                .forAppInstallAd(new AppInstallAdListener(this, oid, adListener, context))
                .forContentAd(new ContentAdListener(this, oid, adListener, context))
                .withAdListener(new AdMobFailureListener(this, adListener))
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        // The request carries no extra settings; results arrive later through the listeners, not
        // from this call.
        adLoader.loadAd(new AdRequest.Builder()
                .build());
    }

    /**
     * The view kept for a loaded ad, bound to its AdMob ad; null for an ad this manager didn't load.
     */
    public View getAdView(NativeAd2 ad) {
        // The install map is checked first, then the content map; get returns null when neither
        // holds the ad.
        if (installAdViews.containsKey(ad)) {
            return installAdViews.get(ad);
        }
        return contentAdViews.get(ad);
    }

    @Override
    public void loadAd2(AdRequestSetting adRequestSetting, AdListener2 adListener) {
        // Uses the context given at construction and the request's oid as the ad unit id.
        loadAdWithContext(context, adRequestSetting.getOid(), adListener);
    }
}
