/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.facebook.ads;

/** Any ad of the SDK. */
public interface Ad {
}
