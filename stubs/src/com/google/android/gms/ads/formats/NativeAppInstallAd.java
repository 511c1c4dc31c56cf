/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

/** A native ad for an app to install. */
public class NativeAppInstallAd extends NativeAd {
    private final CharSequence store, price;
    private final Image icon;
    private final Double starRating;

    /**
     * Public constructor here; the real class is abstract and its ads come only from the SDK.
     */
    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            Image icon, List<Image> images, Double starRating, CharSequence store, CharSequence price) {
        super(headline, body, callToAction, images);
        this.icon = icon;
        this.starRating = starRating;
        this.store = store;
        this.price = price;
    }

    public Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return starRating;
    }

    public CharSequence getStore() {
        return store;
    }

    public CharSequence getPrice() {
        return price;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
