/*
 * Each ad network implements this; results come back through the listener, not as a return value.
 */
package com.ad.cache;

/**
 * Loads one native ad of an ad network for the setting's placement.
 */
public interface AdLoader {
	void loadAd2(AdRequestSetting adRequestSetting, AdListener2 adListener);
}
