/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.facebook.ads;

/** Receives an ad's load result and its clicks. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
