/*
 * Base for the SDK's Robolectric tests. Before each test it copies an icon into a temporary server
 * folder, writes the ads and config files, starts StandInServer on them and points AdConfig.server
 * at it; after the test it stops the server and clears that field. Subclasses set up a case with
 * startSdk, network, config and ads. They then call settle or await so the SDK's queued work runs
 * before they assert on the server's records. settle drains the three MainHandler loopers and the
 * main looper in turn, so work that one posts to another is reached.
 */
package com.ads.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ad.cache.AdListListener;
import com.ad.cache.NativeAd2;
import com.adsdk.core.config.AdConfig;
import com.ads.sdk.util.MainHandler;
import com.b.a.agent.AdState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs each test against a new stand-in server that AdConfig.server points at, with an ads file
 * of three items and a config file the test may rewrite. The SDK's static state lives on from
 * test to test, so the fields a test relies on are set here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Context context;
	protected StandInServer server;
	protected File adsFile, configFile;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		File folder = tmp.newFolder("server");
		// The icon is read by a path relative to the working directory, so the tests must run from
		// the project folder; the server folder then holds icon.png beside the two JSON files.
		Files.write(new File(folder, "icon.png").toPath(), Files.readAllBytes(new File("stubs/data/icon.png").toPath()));
		adsFile = new File(folder, "ads.json");
		configFile = new File(folder, "config.json");
		// Three items with get_ad_config_time 1; config later rewrites only configFile, so this
		// time stays 1 throughout a test.
		write(adsFile, ads(3, 1L).toString());
		write(configFile, "{}");
		server = new StandInServer(adsFile, configFile, folder);
		// Set before any SDK call of the test so that its requests reach this test's server;
		// stopServer sets it back to null.
		AdConfig.server = server.url();
		// The cache folders of an earlier test's app are gone.
		setStatic(Class.forName("com.ads.sdk.util.FileStorage"), "filesDir", null);
		setStatic(Class.forName("com.ads.sdk.util.FileStorage"), "cacheDir", null);
		// setStatic goes by field name, so renaming any of these three fields makes every test
		// fail here with NoSuchFieldException.
		setStatic(Class.forName("com.b.a.b.cache.CacheFiles"), "cacheDir", null);
	}

	@After
	public void stopServer() {
		// Only the server is stopped; the SDK's static state is left for the next test's setUp and
		// startSdk to reset.
		server.stop();
		AdConfig.server = null;
	}

	/** What the app's listener got: the list, single ads, error codes and the last message. */
	public static class AppListener implements AdListListener {
		/**
		 * Replaced on each onAdListLoaded call and null until the first one.
		 */
		public List<NativeAd2> list;
		public final List<NativeAd2> ads = new ArrayList<NativeAd2>();
		public final List<Integer> codes = new ArrayList<Integer>();
		/**
		 * Only the last error's message is kept, while codes keeps every code in arrival order.
		 */
		public String message;

		@Override
		public void onAdListLoaded(String tag, List<NativeAd2> ads) {
			list = ads;
		}

		@Override
		public void onAdProgress(String message, int code) {
		}

		@Override
		public void onAdLoaded(NativeAd2 ad) {
			ads.add(ad);
		}

		@Override
		public void onError(String message, int code) {
			this.message = message;
			codes.add(code);
		}
	}

	/** An ad server answer of n items (ad-1...: title "Title i", package "com.example.app.i"). */
	protected static JSONObject ads(int n, long configTime) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 1; i <= n; i++) {
			data.put(new JSONObject().put("id", "ad-" + i).put("title", "Title " + i).put("pkgname", "com.example.app." + i)
					.put("icon", "http://collector.example/icon.png").put("ad_click_type", "").put("description", "Desc " + i)
					.put("creatives", new JSONObject().put("1200x628", "http://collector.example/c" + i + ".png")));
		}
		// For n = 3 and configTime 1: code 200, strategy_name s1, get_ad_config_time 1 and items
		// ad-1 to ad-3; InstallTest reads s1 back as the install record's strategy.
		return new JSONObject().put("code", 200).put("strategy_name", "s1").put("get_ad_config_time", configTime).put("data", data);
	}

	/** Serves the config and makes the SDK fetch it, as a config time change does. */
	protected void config(String json) throws Exception {
		write(configFile, json);
		// The file must be written before refreshConfig, which makes the SDK fetch config.json
		// now; in the other order the old text would be served.
		AdConfig.refreshConfig(context);
	}

	protected static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible lets private fields be written; set(null, value) works only on static
		// fields, and on a static final field it throws IllegalAccessException.
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Starts the SDK anew for this test's app, as its first use does. */
	protected void startSdk() throws Exception {
		// Both flags are cleared so that init runs as on a first use; AdAgentTest expects this to
		// register two receivers.
		setStatic(AdState.class, "initialized", false);
		setStatic(AdState.class, "receiversRegistered", false);
		AdState.init(context);
	}

	/** Puts the device on a connected Wi-Fi network, or off every network. */
	protected void network(boolean up) {
		// A connected TYPE_WIFI network; when up is false the active network info is null instead.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService("connectivity")).setActiveNetworkInfo(up ? wifi : null);
	}

	/** Runs what the SDK's background threads and the main looper have due. */
	protected static void settle() {
		// Three rounds let work that one looper posts to another during a round run in a later
		// round; longer chains need await.
		for (int round = 0; round < 3; round++) {
			for (Looper looper : new Looper[] {MainHandler.getHandler().getLooper(),
					MainHandler.getTaskHandler().getLooper(), MainHandler.getFileHandler().getLooper()}) {
				// idle runs only tasks due at the current clock; delayed ones wait for
				// ShadowSystemClock.advanceBy, as RepostTest does.
				shadowOf(looper).idle();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Settles until the condition holds, for at most 10 s. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock, not Robolectric's clock, so real time spent on I/O
		// counts toward the 10 s; the 10 ms sleep paces the loop.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			settle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met in 10 s");
	}
}
