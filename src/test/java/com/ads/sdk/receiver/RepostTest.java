/*
 * Tests the resending of cached event records. A post that cannot go out is written by
 * DataFileWriter into a cache file of its type. PendingDataSender for a type then uploads that
 * type's files and deletes the ones the server accepts. The cache helper builds such a file
 * directly by wrapping a payload with AdState.wrapData and running the writer on the test thread.
 * The tests cover the reconnect path through AdEventReceiver, per-type separation, refused
 * uploads, file closing and the age rule on file names.
 */
package com.ads.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.ads.sdk.SdkTestCase;
import com.b.a.agent.AdAgent;
import com.b.a.agent.AdPoster;
import com.b.a.agent.AdState;
import com.b.a.b.cache.CacheFiles;
import com.b.a.b.cache.DataFileWriter;
import com.b.a.b.cache.EventConfig;
import com.b.a.b.cache.PendingDataSender;
import com.b.a.b.request.AdRequestJson;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;

public class RepostTest extends SdkTestCase {
	/** Keeps one record of the type in its cache file, as a post that can't be sent does. */
	private File cache(String type, String oid) {
		AdState.init(context);
		// The file name is "_" followed by AdState.getTimeStamp(type); run is called directly, so
		// the file exists when this returns.
		new DataFileWriter(context, "_" + AdState.getTimeStamp(type),
				AdState.wrapData(context, AdRequestJson.buildPayload(context, oid, "", "", null), type), type).run();
		// Returns the type's single file; iterator().next() throws if no file was written.
		return CacheFiles.getCacheFilesMatching(context, type).iterator().next();
	}

	@Test
	public void cachedEventsAreResentWhenTheNetworkComesBack() throws Exception {
		network(false);
		AdAgent.postAdData(context, "ad_show", "shown", "", "show", null);
		AdAgent.postAdData(context, "ad_show_image", "image", "", "show", null);
		await(() -> CacheFiles.getCacheFilesMatching(context, "ad_show").size() == 1
				&& CacheFiles.getCacheFilesMatching(context, "ad_show_image").size() == 1);

		// Clearing both flags makes the connectivity broadcast look like a first connection, and
		// the test expects it to run AdState's init again.
		setStatic(AdState.class, "initialized", false);
		AdEventReceiver.networkConnected = false;
		network(true);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertTrue(AdState.initialized);
		// The clock is advanced by 10 s, then settled, then by 2 s more, so delayed resend tasks
		// posted after each step fall due.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		settle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		await(() -> server.records("adshowimage").size() == 1 && server.records("adshow").size() == 1);

		assertEquals("shown", server.records("adshow").get(0).json().getString("oid"));
		assertEquals("image", server.records("adshowimage").get(0).json().getString("oid"));
		// A resent show record carries flags 4, unlike the 3 of a show sent at once in
		// AdAgentTest.
		assertEquals(4, server.records("adshow").get(0).flags);
		assertTrue(CacheFiles.getCacheFilesMatching(context, "ad_show").isEmpty());
		assertTrue(CacheFiles.getCacheFilesMatching(context, "ad_show_image").isEmpty());
	}

	@Test
	public void eachTypeUploadsOnlyItsOwnFiles() throws Exception {
		String[] types = {"ad_show", "ad_show_image", "error", "error_preload", "ad_install", "ad_installpkg",
				"ad_getadresource", "ad_getadresource_timeused"};
		// Error reporting is turned on first, since AdAgentTest shows that mode 0 sends no errors.
		config("{\"error_report_mode\":1}");
		for (String type : types) {
			cache(type, type);
		}
		for (String type : types) {
			assertEquals(type, 1, CacheFiles.getCacheFilesMatching(context, type).size());
			// One type's sender must empty only that type's files; the last loop checks that each
			// server type got exactly its own record.
			new PendingDataSender(context, type).run();
			assertTrue(type, CacheFiles.getCacheFilesMatching(context, type).isEmpty());
		}
		for (String type : types) {
			// getTypeParam gives text starting with "type="; the rest is the server's record type,
			// for example adshow for ad_show.
			List<StandInServer.Record> records = server.records(AdPoster.getTypeParam(type).substring("type=".length()));
			assertEquals(type, 1, records.size());
			assertEquals(type, records.get(0).json().getString("oid"));
		}
	}

	@Test
	public void refusedFilesStaySentOnesGoAndTheTypeIsReset() throws Exception {
		// The count is reset because it carries over from earlier tests; a refused send is
		// expected to raise it to 1, and an accepted one to bring it back to 0 with sample rate 0.
		AdState.setCount("ad_tracker", 0);
		File file = cache("ad_tracker", "tracked");
		// The server answers uploads with HTTP 500, so the file must be kept.
		server.collectorStatus = 500;
		new PendingDataSender(context, "ad_tracker").run();
		assertTrue(file.exists());
		assertEquals(1, AdState.getCount("ad_tracker"));

		server.collectorStatus = 200;
		new PendingDataSender(context, "ad_tracker").run();
		assertFalse(file.exists());
		assertEquals(0, AdState.getCount("ad_tracker"));
		assertEquals(0, EventConfig.getSampleRate("ad_tracker"));
		// This type is expected to be sent compressed.
		assertTrue(server.records("adtracker").get(0).compressed);
		assertEquals("tracked", server.records("adtracker").get(0).json().getString("oid"));
	}

	@Test
	public void everyFileReadIsClosed() throws Exception {
		File dir = cache("ad_tracker", "kept").getParentFile();
		// A second numbered file one second old, so two files are read and both stay after the
		// refused send.
		write(new File(dir, "._" + (System.currentTimeMillis() - 1000)), "second");
		server.collectorStatus = 500;
		new PendingDataSender(context, "ad_tracker").run();
		assertEquals(2, dir.list().length);
		// /proc/self/fd lists the process's open descriptors on Linux; none may point into the
		// cache folder once the sender returns.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
		}
	}

	@Test
	public void filesOverTwoDaysOldAreDroppedAndUnnumberedOnesLeftAlone() throws Exception {
		File dir = cache("ad_click", "new").getParentFile();
		// Three days back, older than two days, so the test expects it deleted; ._notime has no
		// time in its name and must be left in place.
		File old = new File(dir, "._" + (System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000));
		File unnumbered = new File(dir, "._notime");
		write(old, "old");
		write(unnumbered, "unnumbered");

		new PendingDataSender(context, "ad_click").run();
		assertFalse(old.exists());
		assertTrue(unnumbered.exists());
		// Only the freshly cached record is sent; the old and unnumbered files produce no records.
		assertEquals(1, server.records("adclick").size());
		assertEquals("new", server.records("adclick").get(0).json().getString("oid"));
	}
}
