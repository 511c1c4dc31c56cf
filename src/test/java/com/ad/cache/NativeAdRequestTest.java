/*
 * Checks NativeAdRequest's list request against the server that SdkTestCase provides, whose answer
 * files the tests rewrite with write. Each request() call makes a fresh AppListener, sends a
 * request for placement p1, and settles until the callbacks have run. adRequests counts the
 * getAdResource hits among everything the server recorded. Before each test the config allows 3
 * pages, no minimum, and both switches off.
 */
package com.ad.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.ads.sdk.SdkTestCase;
import com.zalrara.pluto.image.LoadingAdImage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class NativeAdRequestTest extends SdkTestCase {
	@Before
	public void serverRules() throws Exception {
		rules(3, 0, 0, 0);
		// Set to 1 so answers made with config time 1 cause no config fetch. The config test
		// writes an answer with 2L, which does.
		LoadingAdImage.pendingTime = 1L;
	}

	private void rules(int maxRequests, int minTotal, int iconSwitch, int resourceSwitch) throws Exception {
		// The arguments map in order to max_request_count, min_total_count, icon_switch and
		// ad_resource_switch.
		config(new JSONObject().put("max_request_count", maxRequests).put("min_total_count", minTotal)
				.put("icon_switch", iconSwitch).put("ad_resource_switch", resourceSwitch).toString());
	}

	private AppListener request(boolean querySupported, long requestId, boolean canFilterInstall) {
		AppListener listener = new AppListener();
		new NativeAdRequest(context, listener, "p1").sendRequest2(new AdRequest("p1", 1), querySupported, requestId, canFilterInstall);
		settle();
		return listener;
	}

	private int adRequests() {
		int count = 0;
		// Iterates a copy, so hits the server records meanwhile cannot disturb the loop.
		for (String get : new ArrayList<String>(server.gets)) {
			count += get.startsWith("/getAdResource") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void listOfMergedPagesArrivesPaired() {
		AppListener listener = request(true, 1L, false);

		// With query support and max_request_count 3, three page requests of count 1 are made and
		// merged into one list of 3.
		assertEquals(3, listener.list.size());
		assertEquals(3, adRequests());
		NativeAd2 ad = listener.list.get(0);
		// Checks the field pairing one field at a time; changing how the loader fills NativeAd2
		// breaks these lines.
		assertEquals("Title 1", ad.getLandingUrl());
		assertEquals("com.example.app.1", ad.getClickTrackUrl());
		assertEquals("ad-1", ad.getImageUrl());
		assertEquals("http://collector.example/icon.png", ad.getAppName());
		assertEquals("Desc 1", ad.getCtaText());
		assertEquals("http://collector.example/c1.png", ad.getTrackers().get("1200x628"));
		assertEquals("p1", ad.getImpressionUrl());
		assertEquals("s1", ad.getAdChoicesUrl());
		assertEquals("s1", ad.getExtras().get("strategy"));
		assertEquals("PRELOAD_CACHE", ad.getTitle());
		// Stays null because icon_switch is 0.
		assertNull(ad.getIcon());
	}

	@Test
	public void oneRequestWithoutQuerySupportOrWhenTheServerHoldsFew() throws Exception {
		// Without query support only one page is requested, even though the limit is 3.
		assertEquals(1, request(false, 1L, false).list.size());
		rules(3, 3, 0, 0);
		// With min_total_count 3 the request also stops after one page, so both requests together
		// make only two getAdResource calls.
		assertEquals(1, request(true, 2L, false).list.size());
		assertEquals(2, adRequests());
	}

	@Test
	public void installedAppsAreFilteredWhenAsked() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.app.2";
		// Installs com.example.app.2 in the shadow package manager. With filtering on, that item
		// is dropped (3 becomes 2); with filtering off, all 3 stay.
		shadowOf(context.getPackageManager()).installPackage(installed);

		assertEquals(2, request(true, 1L, true).list.size());
		assertEquals(3, request(true, 2L, false).list.size());

		// Rewrites the answer to a single item whose package is the installed one, so filtering
		// leaves nothing and the request ends only in error 1003.
		write(adsFile, ads(1, 1L).toString().replace("com.example.app.1", "com.example.app.2"));
		assertEquals(Arrays.asList(1003), request(true, 3L, true).codes);
	}

	@Test
	public void interruptedRequestEndsIn1006AndItsStatusIsRemoved() {
		// Marks request id 7 as interrupted before it is sent.
		NativeAdAgent.getRequestStatus().put(7L, true);
		AppListener listener = request(true, 7L, false);
		// The listener gets only error 1006 and never a list, and the status entry is removed.
		assertEquals(Arrays.asList(1006), listener.codes);
		assertNull(listener.list);
		assertFalse(NativeAdAgent.getRequestStatus().containsKey(7L));
	}

	@Test
	public void badAnswersEndIn1001() throws Exception {
		// An empty answer, text that is not JSON, and a code-500 answer each end in 1001; the
		// message argument shows which answer failed.
		for (String answer : new String[] {"", "not json", "{\"code\":500,\"data\":[]}"}) {
			write(adsFile, answer);
			assertEquals(answer, Arrays.asList(1001), request(true, 1L, false).codes);
		}
		// An unreachable server also ends in 1001.
		server.stop();
		assertEquals(Arrays.asList(1001), request(true, 1L, false).codes);
	}

	@Test
	public void newConfigTimeRefreshesTheConfigForTheNextRound() throws Exception {
		// The new config lowers the limit to 2. The answer's config time 2 differs from
		// pendingTime 1, so this round fetches the config but still returns 3 items under the old
		// limit.
		write(configFile, "{\"max_request_count\":2}");
		write(adsFile, ads(3, 2L).toString());
		assertEquals(3, request(true, 1L, false).list.size());
		assertTrue(server.gets.contains("/getAdConfig"));
		int gets = server.gets.size();

		assertEquals(2, request(true, 2L, false).list.size());
		// Exactly two more hits, the two pages, so the config was not fetched a second time.
		assertEquals(gets + 2, server.gets.size());
	}

	@Test
	public void iconSwitchLoadsEachIcon() throws Exception {
		// With icon_switch 1, every ad's icon is downloaded, and the test icon decodes 16 px wide.
		rules(3, 0, 1, 0);
		for (NativeAd2 ad : request(true, 1L, false).list) {
			assertNotNull(ad.getIcon());
			assertEquals(16, ad.getIcon().getWidth());
		}
	}

	@Test
	public void resourceSwitchReportsTheResult() throws Exception {
		// With ad_resource_switch 1, an adgetadresource record is sent. It arrives asynchronously,
		// hence the await, and its extra holds the result "true" and a time used of at least 0,
		// both as strings.
		rules(3, 0, 0, 1);
		request(true, 1L, false);
		await(() -> server.records("adgetadresource").size() == 1);
		JSONObject extra = server.records("adgetadresource").get(0).json().getJSONObject("extra");
		assertEquals("true", extra.getString("ad_getadresource_result"));
		assertTrue(Long.parseLong(extra.getString("ad_getadresource_timeused")) >= 0);
	}
}
