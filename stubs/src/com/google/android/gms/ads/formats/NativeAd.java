/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;
import android.os.Bundle;

/** A native ad of either format. */
public abstract class NativeAd {
    private final Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }

    /** An image of the ad, by its URI. */
    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
