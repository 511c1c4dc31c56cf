/*
 * Tests AdAgent's posting of events to the server: how a record is headed and encoded, and which
 * types are encrypted with AdState.key. It also covers where unsent records are cached and in what
 * layout, how error reports are sent and grouped, and what startSdk does on a first start. Posts
 * complete off the test thread, so each test waits with await, either on the server's records or
 * on a cache file's content.
 */
package com.b.a.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.util.Base64;

import com.ads.sdk.SdkTestCase;
import com.adsdk.core.config.AdConfig;
import com.ads.sdk.util.AppFilter;
import com.b.a.b.cache.CacheFiles;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import standin.StandInServer;

public class AdAgentTest extends SdkTestCase {
	@Test
	public void postedEventReachesTheCollectorDecoded() throws Exception {
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("strategy", "s1");
		extras.put("gaid", "app-gaid");
		// Set so that the payload's extra.aid can be checked against it.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
		AdAgent.postAdData(context, "ad_tracker", "oid-1", "ad-1", "track", extras);
		await(() -> server.records("adtracker").size() == 1);

		StandInServer.Record record = server.records("adtracker").get(0);
		// Both the record's duid and its deviceId are expected to equal AppFilter's device id.
		assertEquals(AppFilter.getDeviceId(context), record.duid);
		assertEquals(AppFilter.getDeviceId(context), record.deviceId);
		assertEquals("3.0.2.2", record.version);
		assertEquals(AppFilter.getInitTime(context), record.initTime);
		assertTrue(record.compressed);
		// ad_tracker is expected compressed with flags 1, while ad_show and ad_click below use
		// flags 3 and no compression.
		assertEquals(1, record.flags);
		JSONObject payload = record.json();
		assertEquals("oid-1", payload.getString("oid"));
		assertEquals("ad-1", payload.getString("adid"));
		assertEquals("track", payload.getString("ttp"));
		assertEquals("s1", payload.getJSONObject("extra").getString("strategy"));
		assertEquals("3.0.2.2", payload.getJSONObject("extra").getString("sdk_version"));
		// gaid and strategy come from the extras map passed to postAdData; aid comes from the
		// ANDROID_ID set above.
		assertEquals("app-gaid", payload.getJSONObject("extra").getString("gaid"));
		assertEquals("aid-1", payload.getJSONObject("extra").getString("aid"));
		assertTrue(payload.has("ts"));
	}

	@Test
	public void encryptedTypesAreReadableWithTheHeadersKey() throws Exception {
		AdAgent.postAdData(context, "ad_show", "oid-1", "ad-1", "show", null);
		AdAgent.postAdData(context, "ad_click", "oid-2", "ad-2", "click", null);
		await(() -> server.records("adshow").size() == 1 && server.records("adclick").size() == 1);

		for (StandInServer.Record record : new StandInServer.Record[] {server.records("adshow").get(0), server.records("adclick").get(0)}) {
			assertEquals(3, record.flags);
			assertFalse(record.compressed);
			// The record's key is compared with AdState.key read as UTF-8 text, and json() must
			// still yield the right oid.
			assertEquals(new String(AdState.key, StandardCharsets.UTF_8), record.key);
		}
		assertEquals("oid-1", server.records("adshow").get(0).json().getString("oid"));
		assertEquals("oid-2", server.records("adclick").get(0).json().getString("oid"));
	}

	private static String cached(Set<File> files) throws Exception {
		// ISO-8859-1 maps every byte to one char, so binary cache content can be searched for
		// plain oid text without decoding errors.
		return files.isEmpty() ? "" : new String(Files.readAllBytes(files.iterator().next().toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void unsentRecordsAreKeptInTheirTypesCacheFile() throws Exception {
		server.collectorStatus = 500;
		AdAgent.postAdData(context, "ad_tracker", "oid-1", "ad-1", "track", null);
		AdAgent.postAdData(context, "ad_tracker", "oid-2", "ad-2", "track", null);
		// Waits on content rather than on the file's existence: both records share one file, and
		// the second may be written later.
		await(() -> cached(CacheFiles.getCacheFilesMatching(context, "ad_tracker")).contains("oid-2"));

		File file = CacheFiles.getCacheFilesMatching(context, "ad_tracker").iterator().next();
		// The layout expected is a folder under koala_ad whose name ends with the type, holding
		// the file.
		assertEquals("koala_ad", file.getParentFile().getParentFile().getName());
		assertTrue(file.getParentFile().getName().endsWith("ad_tracker"));
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
		// The file is expected to start with a short length, then that many bytes of UTF-8 version
		// text; ByteBuffer reads the short big-endian.
		byte[] version = new byte[header.getShort()];
		header.get(version);
		assertEquals("3.0.2.2", new String(version, StandardCharsets.UTF_8));
		assertTrue(cached(CacheFiles.getCacheFilesMatching(context, "ad_tracker")).contains("oid-1"));

		server.collectorStatus = 200;
		// With no network the record is cached and nothing reaches the server, even though it now
		// answers 200.
		network(false);
		AdAgent.postAdData(context, "ad_install", "oid-3", "ad-3", "install", null);
		await(() -> cached(CacheFiles.getCacheFilesMatching(context, "ad_install")).contains("oid-3"));
		assertTrue(server.records("adinstall").isEmpty());
	}

	private static Exception error(String message) {
		return new Exception(message);
	}

	@Test
	public void errorsAreReportedUnlessTheModeIs0() throws Exception {
		config("{\"error_report_mode\":1}");
		// Two identical messages, then a different one: the first two must share an eid, and the
		// third must not.
		for (String message : new String[] {"same", "same", "other"}) {
			AdAgent.reportError(context, error(message));
		}
		await(() -> server.records("error").size() == 3);
		JSONObject first = server.records("error").get(0).json();
		for (String key : new String[] {"st", "app", "sdk_version", "os", "na", "model", "ts"}) {
			assertTrue(key, first.has(key));
		}
		assertEquals(first.getString("eid"), server.records("error").get(1).json().getString("eid"));
		assertNotEquals(first.getString("eid"), server.records("error").get(2).json().getString("eid"));

		// Mode 0 is fetched through config; one more report must add no record, which is checked
		// after a settle.
		config("{\"error_report_mode\":0}");
		AdAgent.reportError(context, error("same"));
		settle();
		assertEquals(3, server.records("error").size());
	}

	@Test
	public void initRegistersReceiversMakesTheKeyAppliesTheSavedConfigAndReportsMeta() throws Exception {
		// A config saved in the ad_config preferences, which init is expected to apply:
		// max_request_count then reads back as 5.
		context.getSharedPreferences("ad_config", 0).edit().putString("config", "{\"max_request_count\":5}").commit();
		Application app = (Application) context;
		int receivers = shadowOf(app).getRegisteredReceivers().size();

		startSdk();
		assertEquals(receivers + 2, shadowOf(app).getRegisteredReceivers().size());
		// AdState.key holds Base64 text, without line wraps, of 16 bytes.
		assertEquals(16, Base64.decode(AdState.key, Base64.NO_WRAP).length);
		assertEquals(5, AdConfig.getMaxRequestCount(true));
		await(() -> server.records("admeta").size() == 1);
		// The extra settle and second check make sure admeta is sent once, not repeatedly.
		settle();
		assertEquals(1, server.records("admeta").size());
	}
}
