/*
 * Tests FacebookAdManager, which maps each oid to a placement id through AdConfig.placementIds and
 * loads a NativeAd primed with answerAd, answerError or answerNothing. When expireHours and
 * cacheCounts have an entry for the oid, the tests expect loaded ads in the static cachedAds,
 * usedAds, nativeAds and cacheTimes maps. Such ads are served from there and refilled later;
 * without an entry, the ad passes straight through. The setup resets the static config maps and
 * the load timeout, which would otherwise carry over between tests.
 */
package com.zalrara.pluto.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ad.cache.AdRequestSetting;
import com.ad.cache.NativeAd2;
import com.adsdk.core.config.AdConfig;
import com.adsdk.core.config.AdTimings;
import com.ads.sdk.SdkTestCase;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookAdManagerTest extends SdkTestCase {
	private FacebookAdManager manager;

	@Before
	public void facebookSettings() {
		AdConfig.expireHours.clear();
		AdConfig.cacheCounts.clear();
		AdConfig.placementIds.clear();
		AdConfig.placementIds.put("oid-fb", "pl-1");
		AdTimings.loadTimeout = 10000L;
		// Every load of pl-1 answers with this ad until a test changes it.
		NativeAd.answerAd("pl-1", "FB title", "FB body", "Install", "http://ads.example/icon.png", "http://ads.example/cover.png");
		manager = new FacebookAdManager(context);
	}

	private AppListener load(String oid) {
		AppListener listener = new AppListener();
		manager.loadAd2(new AdRequestSetting(oid, null), listener);
		settle();
		return listener;
	}

	@Test
	public void adOfAnOidWithoutExpiryIsLoadedStraightThrough() {
		NativeAd2 ad = load("oid-fb").ads.get(0);
		// Same getter mapping as the AdMob ads: title in getLandingUrl, body in getCtaText, call
		// to action in getIconUrl, icon URL in getAppName.
		assertEquals("FB title", ad.getLandingUrl());
		assertEquals("FB body", ad.getCtaText());
		assertEquals("Install", ad.getIconUrl());
		assertEquals("http://ads.example/icon.png", ad.getAppName());
		assertEquals("http://ads.example/cover.png", ad.getTrackers().get("1200x628"));
		assertEquals("FB", ad.getAdChoicesUrl());
		assertEquals("FB", ad.getExtras().get("strategy"));
		assertEquals("oid-fb", ad.getImpressionUrl());
		// With no expiry set for the oid, the ad is not cached.
		assertFalse(FacebookAdManager.cachedAds.containsKey("oid-fb"));
	}

	@Test
	public void clickOnTheRegisteredViewIsReportedAndToldToTheApp() throws Exception {
		NativeAd2 ad = load("oid-fb").ads.get(0);
		final List<String> messages = new ArrayList<String>();
		View view = new View(context);
		// messages::add receives the manager's click message, expected as "facebook ad clicked >
		// FB title".
		manager.registerViewForInteraction(ad, view, messages::add);

		// The click goes through the listener set on the view, and an adclick record with desc,
		// title and strategy FB in extra is expected.
		view.performClick();
		await(() -> server.records("adclick").size() == 1);
		assertEquals(Arrays.asList("facebook ad clicked > FB title"), messages);
		JSONObject click = server.records("adclick").get(0).json();
		assertEquals("oid-fb", click.getString("oid"));
		assertEquals("click", click.getString("ttp"));
		assertEquals("FB body", click.getJSONObject("extra").getString("desc"));
		assertEquals("FB title", click.getJSONObject("extra").getString("title"));
		assertEquals("FB", click.getJSONObject("extra").getString("strategy"));
	}

	@Test
	public void emptyOidAndSdkErrorsFail() {
		// An empty oid fails with 1004, and an SDK AdError fails with 1013.
		assertEquals(Arrays.asList(1004), load("").codes);
		AdConfig.placementIds.put("oid-err", "pl-err");
		NativeAd.answerError("pl-err", new AdError("no fill"));
		assertEquals(Arrays.asList(1013), load("oid-err").codes);
	}

	@Test
	public void cacheServesItsAdsAndIsRefilled30sLater() {
		AdConfig.expireHours.put("oid-fb", 1);
		AdConfig.cacheCounts.put("oid-fb", 2);
		NativeAd2 first = load("oid-fb").ads.get(0);
		// The first load's ad is both cached and marked used for the oid.
		assertEquals(Arrays.asList(first), FacebookAdManager.cachedAds.get("oid-fb"));
		assertEquals(Arrays.asList(first), FacebookAdManager.usedAds.get("oid-fb"));

		// 30 s later a refill falls due; with a cache count of 2, the cache then holds two ads.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		settle();
		assertEquals(2, FacebookAdManager.cachedAds.get("oid-fb").size());

		// With pl-1 silent, the next ad can only come from the cache: the unused second one.
		NativeAd.answerNothing("pl-1");
		NativeAd2 second = load("oid-fb").ads.get(0);
		assertNotSame(first, second);
		assertSame(FacebookAdManager.cachedAds.get("oid-fb").get(1), second);
	}

	@Test
	public void expiredUnshownAdsAreDroppedAndDestroyed() {
		AdConfig.expireHours.put("oid-fb", 1);
		AdConfig.cacheCounts.put("oid-fb", 2);
		load("oid-fb");
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		settle();
		NativeAd2 unshown = FacebookAdManager.cachedAds.get("oid-fb").get(1);
		NativeAd sdkAd = FacebookAdManager.nativeAds.get(unshown);
		// Backdating the cache time by 2 hours puts the ad past its 1-hour expiry.
		FacebookAdManager.cacheTimes.put(unshown, System.currentTimeMillis() - 2 * 60 * 60 * 1000L);

		NativeAd2 fresh = load("oid-fb").ads.get(0);
		assertNotSame(unshown, fresh);
		assertFalse(FacebookAdManager.cachedAds.get("oid-fb").contains(unshown));
		assertFalse(FacebookAdManager.nativeAds.containsKey(unshown));
		// Dropping the ad also destroys its SDK ad, so isAdLoaded turns false.
		assertFalse(sdkAd.isAdLoaded());
	}

	@Test
	public void expiredShownAdsLeaveTheCacheAndAreDestroyed() {
		AdConfig.expireHours.put("oid-fb", 1);
		AdConfig.cacheCounts.put("oid-fb", 1);
		NativeAd2 shown = load("oid-fb").ads.get(0);
		NativeAd sdkAd = FacebookAdManager.nativeAds.get(shown);
		FacebookAdManager.cacheTimes.put(shown, System.currentTimeMillis() - 2 * 60 * 60 * 1000L);

		NativeAd2 next = load("oid-fb").ads.get(0);
		// With count 1 and the only ad expired and shown, the new ad replaces it in both maps.
		assertEquals(Arrays.asList(next), FacebookAdManager.cachedAds.get("oid-fb"));
		assertEquals(Arrays.asList(next), FacebookAdManager.usedAds.get("oid-fb"));
		assertFalse(FacebookAdManager.nativeAds.containsKey(shown));
		assertFalse(sdkAd.isAdLoaded());
	}

	@Test
	public void timedOutLoadFailsWith1014AndLaterLoadsStillReport() {
		// With a 0 ms timeout, the load is expected to fail with 1014 and deliver nothing.
		AdTimings.loadTimeout = 0L;
		AppListener timedOut = load("oid-fb");
		assertEquals(Arrays.asList(1014), timedOut.codes);
		assertTrue(timedOut.ads.isEmpty());

		AdTimings.loadTimeout = 10000L;
		assertEquals(1, load("oid-fb").ads.size());
		// The timed-out listener must stay silent even after a later load delivers an ad.
		assertTrue(timedOut.ads.isEmpty());
	}
}
