/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here): a plain
 * stand-in that lets the project's code run, not the real SDK.
 */
package com.facebook.ads;

/** Why a load failed. */
public class AdError {
    private final String errorMessage;

    /**
     * This stub's error holds only a message; the SDK's AdError also carries a numeric code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
