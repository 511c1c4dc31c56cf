/*
 * Tests that a package-added broadcast is matched against clicked ads and reported to the server
 * as an adinstall record. Each clicked ad sits in NativeAdAgent's timestamp map with its click
 * time, and its package is read from getClickTrackUrl. Each test starts the SDK and gives it a new
 * empty map, so clicks left by earlier tests cannot match.
 */
package com.ads.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ad.cache.AdRequest;
import com.ad.cache.NativeAd2;
import com.ad.cache.NativeAdAgent;
import com.ad.cache.NativeAdRequest;
import com.ads.sdk.SdkTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;

public class InstallTest extends SdkTestCase {
	@Before
	public void sdkStarted() throws Exception {
		startSdk();
		NativeAdAgent.setAdTimestamps(new HashMap<NativeAd2, Long>());
	}

	private void broadcast(String action, String pkg, boolean replacing) {
		// The intent's data is a package: URI, and EXTRA_REPLACING tells an update from a first
		// install; settle then runs the receiver's work.
		context.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing));
		settle();
	}

	private static NativeAd2 clicked(String pkg, long minutesAgo) {
		NativeAd2 ad = new NativeAd2();
		ad.setClickTrackUrl(pkg);
		// Backdates the click by minutesAgo; the tests expect a 31-minute-old click to be dropped
		// and a 1-minute-old one to be kept.
		NativeAdAgent.getAdTimestamps().put(ad, System.currentTimeMillis() - minutesAgo * 60 * 1000);
		return ad;
	}

	@Test
	public void installAfterAClickIsAttributedToTheAd() throws Exception {
		AppListener app = new AppListener();
		new NativeAdRequest(context, app, "p1").sendRequest2(new AdRequest("p1", 1), false, 1L, false);
		settle();
		NativeAd2 ad = app.list.get(0);
		// Marks the loaded ad as clicked just now, so that a broadcast of its package can match
		// it.
		NativeAdAgent.getAdTimestamps().put(ad, System.currentTimeMillis());

		broadcast(Intent.ACTION_PACKAGE_ADDED, ad.getClickTrackUrl(), false);
		await(() -> server.records("adinstall").size() == 1);
		JSONObject record = server.records("adinstall").get(0).json();
		assertEquals("p1", record.getString("oid"));
		assertEquals(ad.getImageUrl(), record.getString("adid"));
		assertEquals("install", record.getString("ttp"));
		assertEquals("s1", record.getJSONObject("extra").getString("strategy"));
		// A matched click leaves the map once it has been reported.
		assertTrue(NativeAdAgent.getAdTimestamps().isEmpty());
	}

	@Test
	public void oldClicksAreDroppedAndClicksOnOtherPackagesKept() throws Exception {
		clicked("com.example.old", 31);
		NativeAd2 other = clicked("com.example.other", 1);

		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.old", false);
		// The 31-minute click is removed although nothing is sent, and the click on another
		// package stays.
		assertEquals(1, NativeAdAgent.getAdTimestamps().size());
		assertTrue(NativeAdAgent.getAdTimestamps().containsKey(other));
		settle();
		assertTrue(server.records("adinstall").isEmpty());
	}

	@Test
	public void onlyAFreshAddIsAttributed() throws Exception {
		clicked("com.example.app", 1);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.app", true);
		broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.app", false);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.app", false);
		settle();
		// A replacing add, a change and a removal all leave the click in place and send nothing.
		assertEquals(1, NativeAdAgent.getAdTimestamps().size());
		assertTrue(server.records("adinstall").isEmpty());
	}
}
