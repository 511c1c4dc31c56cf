/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.google.android.gms.ads;

/** Receives load failures. */
public abstract class AdListener {
    /**
     * Only the failure callback exists here; the real AdListener also has onAdLoaded, onAdOpened
     * and onAdClosed.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
