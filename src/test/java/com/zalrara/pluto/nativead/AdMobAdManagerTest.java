/*
 * Tests AdMobAdManager, which turns AdMob native ads into NativeAd2 objects for the app's listener
 * and keeps each ad's AdMob view for getAdView. AdLoader.answer sets, per ad unit, the install ad,
 * content ad or error code that a load gets. load runs loadAd2 for UNIT and then settles, so the
 * listener's callbacks have run when it returns.
 */
package com.zalrara.pluto.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ad.cache.AdRequestSetting;
import com.ad.cache.NativeAd2;
import com.ads.sdk.SdkTestCase;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.Test;

import java.util.Arrays;

public class AdMobAdManagerTest extends SdkTestCase {
	/** The slot's oid, which is its AdMob ad unit id. */
	private static final String UNIT = "ca-app-pub-1234567890123456/1111111111";

	private static Image image(String url) {
		return new Image(Uri.parse(url));
	}

	private AppListener load(AdMobAdManager manager) {
		AppListener listener = new AppListener();
		manager.loadAd2(new AdRequestSetting(UNIT, null), listener);
		settle();
		return listener;
	}

	@Test
	public void installAdArrivesPairedWithItsView() {
		AdLoader.answer(UNIT, new NativeAppInstallAd("Headline", "Body", "Install", image("http://ads.example/icon.png"),
				Arrays.asList(image("http://ads.example/1.png"), image("http://ads.example/2.png")), 4.5, "Play", "Free"));
		AdMobAdManager manager = new AdMobAdManager(context);
		NativeAd2 ad = load(manager).ads.get(0);

		// Expected mapping: icon URL in getAppName, headline in getLandingUrl, body in getCtaText,
		// call to action in getIconUrl.
		assertEquals("http://ads.example/icon.png", ad.getAppName());
		assertEquals("Headline", ad.getLandingUrl());
		assertEquals("Body", ad.getCtaText());
		assertEquals("Install", ad.getIconUrl());
		// Of the two images, the second is expected under the 1200x628 key.
		assertEquals("http://ads.example/2.png", ad.getTrackers().get("1200x628"));
		// The star rating 4.5 arrives as the text "4.5" in getAdSource; a null rating leaves it
		// null, as the next test checks.
		assertEquals("4.5", ad.getAdSource());
		// AM is expected both in getAdChoicesUrl and in the strategy extra, and the unit id in
		// getImpressionUrl.
		assertEquals("AM", ad.getAdChoicesUrl());
		assertEquals("AM", ad.getExtras().get("strategy"));
		assertEquals(UNIT, ad.getImpressionUrl());
		assertTrue(manager.getAdView(ad) instanceof NativeAppInstallAdView);
	}

	@Test
	public void installAdWithoutStarRatingLoads() {
		AdLoader.answer(UNIT, new NativeAppInstallAd("Headline", "Body", "Install", image("http://ads.example/icon.png"),
				null, null, null, null));
		NativeAd2 ad = load(new AdMobAdManager(context)).ads.get(0);
		assertEquals("Headline", ad.getLandingUrl());
		assertNull(ad.getAdSource());
	}

	@Test
	public void missingIconFailsMissingLogoIsReplacedAndSdkErrorsFail() {
		AdMobAdManager manager = new AdMobAdManager(context);
		AdLoader.answer(UNIT, new NativeAppInstallAd("Headline", "Body", "Install", null, null, 4.0, null, null));
		// An install ad without an icon fails with code 1023 and delivers no ad.
		assertEquals(Arrays.asList(1023), load(manager).codes);

		AdLoader.answer(UNIT, new NativeContentAd("Headline", "Body", "Read", null, null, "Advertiser"));
		NativeAd2 content = load(manager).ads.get(0);
		// A content ad without a logo gets a fixed image URL in its place.
		assertTrue(content.getAppName().startsWith("https://lh5.ggpht.com/"));
		assertTrue(manager.getAdView(content) instanceof NativeContentAdView);
		// An ad that the manager never loaded has no view.
		assertNull(manager.getAdView(new NativeAd2()));

		// With an error code as the answer, the listener gets 1023 and a message ending with that
		// code.
		AdLoader.answer(UNIT, 3);
		AppListener failed = load(manager);
		assertEquals(Arrays.asList(1023), failed.codes);
		assertTrue(failed.message.endsWith("error code is 3"));
	}
}
