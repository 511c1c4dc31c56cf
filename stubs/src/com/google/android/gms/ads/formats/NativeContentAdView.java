/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/** The view an app shows an ad in, bound to that ad. */
public class NativeContentAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    /**
     * Only stores the ad; the real view also tracks impressions and clicks.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
