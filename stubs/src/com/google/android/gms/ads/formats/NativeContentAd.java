/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

/** A native ad for content. */
public class NativeContentAd extends NativeAd {
    private final CharSequence headline, body, callToAction, advertiser;
    private final Image logo;
    private final List<Image> images;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            Image logo, List<Image> images, CharSequence advertiser) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.logo = logo;
        this.images = images;
        this.advertiser = advertiser;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public Image getLogo() {
        return logo;
    }

    public List<Image> getImages() {
        return images;
    }

    public CharSequence getAdvertiser() {
        return advertiser;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
