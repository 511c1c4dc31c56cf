/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

/** A native ad for content. */
public class NativeContentAd extends NativeAd {
    private final CharSequence advertiser;
    private final Image logo;

    /**
     * Public constructor here; the real class is abstract, its ads made by the SDK.
     */
    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            Image logo, List<Image> images, CharSequence advertiser) {
        super(headline, body, callToAction, images);
        this.logo = logo;
        this.advertiser = advertiser;
    }

    public Image getLogo() {
        return logo;
    }

    public CharSequence getAdvertiser() {
        return advertiser;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
