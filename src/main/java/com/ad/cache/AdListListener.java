/*
 * Adds, on top of AdListener2, a callback for a whole list of ads and one for progress reports.
 */
package com.ad.cache;

import java.util.List;

/**
 * Receives the ads of a native ad list request, and its progress messages.
 */
public interface AdListListener extends AdListener2 {
	void onAdListLoaded(String tag, List<NativeAd2> ads);

	void onAdProgress(String message, int code);
}
