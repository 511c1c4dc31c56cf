/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads native ads of one ad unit. What the unit answers (an install ad, a content ad or an error
 * code) is set beforehand with answer; loadAd answers on the main looper, and a unit with no
 * answer set answers nothing.
 */
public class AdLoader {
    private static final Map<String, Object> answers = new HashMap<String, Object>();

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** answer: a NativeAppInstallAd, a NativeContentAd, or an Integer error code. */
    public static synchronized void answer(String adUnitId, Object answer) {
        answers.put(adUnitId, answer);
    }

    /**
     * Ignores the request and never contacts an ad server, unlike the real SDK, whose load fetches
     * an ad over the network.
     */
    public void loadAd(AdRequest request) {
        final Object answer;
        synchronized (AdLoader.class) {
            answer = answers.get(builder.adUnitId);
        }
        if (answer == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer instanceof NativeAppInstallAd) {
                    builder.installListener.onAppInstallAdLoaded((NativeAppInstallAd) answer);
                } else if (answer instanceof NativeContentAd) {
                    builder.contentListener.onContentAdLoaded((NativeContentAd) answer);
                } else {
                    builder.adListener.onAdFailedToLoad((Integer) answer);
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // Ignores the options, which the real builder applies to the ads it loads.
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
