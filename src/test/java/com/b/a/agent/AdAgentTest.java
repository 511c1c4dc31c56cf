package com.b.a.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ads.sdk.SdkTestCase;
import com.ads.sdk.util.AppFilter;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

public class AdAgentTest extends SdkTestCase {
	@Test
	public void postedEventReachesTheCollectorDecoded() throws Exception {
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("strategy", "s1");
		AdAgent.postAdData(context, "ad_tracker", "oid-1", "ad-1", "track", extras);
		await(() -> server.records("adtracker").size() == 1);

		StandInServer.Record record = server.records("adtracker").get(0);
		assertEquals(AppFilter.getDeviceId(context), record.duid);
		assertEquals(AppFilter.getDeviceId(context), record.deviceId);
		assertEquals("3.0.2.2", record.version);
		assertEquals(AppFilter.getInitTime(context), record.initTime);
		assertTrue(record.compressed);
		assertEquals(1, record.flags);
		JSONObject payload = record.json();
		assertEquals("oid-1", payload.getString("oid"));
		assertEquals("ad-1", payload.getString("adid"));
		assertEquals("track", payload.getString("ttp"));
		assertEquals("s1", payload.getJSONObject("extra").getString("strategy"));
		assertEquals("3.0.2.2", payload.getJSONObject("extra").getString("sdk_version"));
		assertFalse(payload.getJSONObject("extra").getString("gaid").isEmpty());
		assertTrue(payload.has("ts"));
	}
}
