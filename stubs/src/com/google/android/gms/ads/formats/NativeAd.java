/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/** A native ad of either format, with what both formats have. */
public abstract class NativeAd {
    private final Bundle extras = new Bundle();
    private final CharSequence headline, body, callToAction;
    private final List<Image> images;

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, List<Image> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.images = images;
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

    public List<Image> getImages() {
        return images;
    }

    /**
     * Always an empty bundle here.
     */
    public Bundle getExtras() {
        return extras;
    }

    /** An image of the ad, by its URI. */
    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        /**
         * Only a URI is held, unlike the real Image, which also gives a drawable and a scale.
         */
        public Uri getUri() {
            return uri;
        }
    }
}
