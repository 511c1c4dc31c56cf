/*
 * Drives the SDK from start to end as an app would, in one JUnit method run under Robolectric,
 * with every SDK URL sent to a local StandInServer. The steps run in a fixed order and share
 * state. The listener adds every ad it gets to ads, and later steps read ads.get(0), ads.get(1)
 * and last(), so moving or removing a step changes which ad they pick. Each step starts SDK work
 * that passes across MainHandler's loopers, so idle() must run before the next step reads any
 * result. network() sets the shadow ConnectivityManager's active network, which AppFilter's
 * network checks read.
 */
package com.ads.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ad.cache.AdListListener;
import com.ad.cache.AdRequest;
import com.ad.cache.AdRequestSetting;
import com.ad.cache.NativeAd2;
import com.ad.cache.NativeAdAgent;
import com.ad.cache.NativeAdRequest;
import com.adsdk.core.config.AdConfig;
import com.ads.sdk.util.MainHandler;
import com.b.a.agent.AdAgent;
import com.b.a.agent.AdState;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.zalrara.pluto.nativead.AdMobAdManager;
import com.zalrara.pluto.nativead.FacebookAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * An app calling the SDK, with Robolectric as its Android and the stand-in server (serving
 * stubs/data) as the SDK's servers. It is no test and asserts nothing: it prints what came back to
 * the app, and the stand-in collector prints each record it receives. Run: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
	/**
	 * The Robolectric application context, used for every SDK call, system service lookup and
	 * broadcast below.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every ad the listener receives, in arrival order. The later steps need enough earlier loads
	 * to have succeeded; otherwise ads.get(1) or last() throws IndexOutOfBoundsException.
	 */
	private final List<NativeAd2> ads = new ArrayList<NativeAd2>();

	/** The app's listener: prints what it gets. */
	private final AdListListener listener = new AdListListener() {
		@Override
		public void onAdListLoaded(String tag, List<NativeAd2> list) {
			// The whole list is added before printing, so after the first step ads.get(0) is the
			// first list item.
			ads.addAll(list);
			for (NativeAd2 ad : list) {
				// Prints by NativeAd2's field pairing: landingUrl is shown as the name,
				// clickTrackUrl as the package and imageUrl as the id. The icon width appears only
				// when the SDK decoded a bitmap.
				System.out.println("app got ad list item: " + ad.getLandingUrl() + " (package " + ad.getClickTrackUrl()
						+ ", id " + ad.getImageUrl() + ", icon " + (ad.getIcon() == null ? "none" : ad.getIcon().getWidth() + "px") + ")");
			}
		}

		@Override
		public void onAdLoaded(NativeAd2 ad) {
			ads.add(ad);
			System.out.println("app got ad: " + ad.getLandingUrl() + " from " + ad.getAdChoicesUrl());
		}

		@Override
		public void onError(String message, int code) {
			System.out.println("app got error " + code + ": " + message);
		}

		// Progress messages are ignored.
		@Override
		public void onAdProgress(String message, int code) {
		}
	};

	@Test
	public void run() throws Exception {
		// The paths are relative, so the example must run from the folder that holds stubs/data.
		StandInServer server = new StandInServer(new File("stubs/data/ads.json"), new File("stubs/data/config.json"), new File("stubs/data"));
		AdConfig.server = server.url();
		// Turns the network on before the first request, because AppFilter.isNetworkAvailable
		// reads the active network set here.
		network(true);

		System.out.println("a list of native ads for placement home_feed");
		// After the AdRequest, the arguments are: query supported (so several pages may be merged
		// into one list), request id 1, and install filtering on.
		new NativeAdRequest(context, listener, "home_feed").sendRequest2(new AdRequest("home_feed", 1), true, 1L, true);
		// Without this, the list callback would still wait on a looper and ads would be empty for
		// the steps below.
		idle();

		System.out.println("an AdMob native ad");
		String adMobSlot = "ca-app-pub-1234567890123456/1111111111"; // the slot's oid is its ad unit id
		// Sets the install ad the AdMob AdLoader answers with for this ad unit id, so the load
		// below has something to return.
		AdLoader.answer(adMobSlot, new NativeAppInstallAd("Space Chess", "Chess in orbit", "Install",
				new Image(Uri.parse("http://collector.example/icon.png")), null, 4.5, "Play", "Free"));
		AdMobAdManager adMob = new AdMobAdManager(context);
		adMob.loadAd2(new AdRequestSetting(adMobSlot, null), listener);
		idle();
		// If the load ended in onError instead, last() returns an earlier ad, or throws when none
		// arrived.
		System.out.println("app got the AdMob ad's view: " + adMob.getAdView(last()).getClass().getSimpleName());

		System.out.println("a Facebook native ad, and a click on its view");
		// Maps the oid fb_slot to the Facebook placement id, so the load below asks for
		// fb-placement.
		AdConfig.placementIds.put("fb_slot", "fb-placement");
		com.facebook.ads.NativeAd.answerAd("fb-placement", "Cloud Notes", "Notes everywhere", "Install",
				"http://collector.example/icon.png", "http://collector.example/icon.png");
		FacebookAdManager facebook = new FacebookAdManager(context);
		facebook.loadAd2(new AdRequestSetting("fb_slot", null), listener);
		idle();
		View view = new View(context);
		// The MessageCallback lambda prints each message the SDK sends about this ad; the
		// performClick below produces such a message.
		facebook.registerViewForInteraction(last(), view, message -> System.out.println("app told: " + message));
		view.performClick();
		idle();

		System.out.println("an event, and an error report");
		// Uses the first list item's id and extras map, so the list request must have delivered at
		// least one ad.
		AdAgent.postAdData(context, "ad_show", "home_feed", ads.get(0).getImageUrl(), "show", ads.get(0).getExtras());
		AdAgent.reportError(context, new IllegalStateException("example error"));
		idle();

		System.out.println("the app records a click on " + ads.get(0).getClickTrackUrl() + ", which is then installed");
		// Puts the click time into the shared map that install attribution reads. The install
		// broadcast below names the same package, so the two can be matched.
		NativeAdAgent.getAdTimestamps().put(ads.get(0), System.currentTimeMillis());
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ads.get(0).getClickTrackUrl())));
		idle();

		System.out.println("an event kept offline, resent when the network is back at the app's next start");
		// With no active network, this ad_tracker event cannot be sent now.
		network(false);
		AdAgent.postAdData(context, "ad_tracker", "home_feed", ads.get(1).getImageUrl(), "track", null);
		idle();
		// Clears AdState.initialized, so the next SDK call initializes again, as at an app start.
		AdState.initialized = false;
		network(true);
		// Tells the SDK's receivers that connectivity changed now that Wi-Fi is back.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Advances the shadow clock in two steps, with an idle after each, so tasks posted with
		// delays become due and run.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		idle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		idle();
		server.stop();
	}

	/**
	 * Throws IndexOutOfBoundsException when no ad has arrived yet.
	 */
	private NativeAd2 last() {
		return ads.get(ads.size() - 1);
	}

	private void network(boolean up) {
		// A connected Wi-Fi NetworkInfo. Passing null below instead makes isNetworkAvailable,
		// isWifiConnected and isMobileConnected all return false.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService("connectivity")).setActiveNetworkInfo(up ? wifi : null);
	}

	/** Lets the SDK's threads and the main looper run what they have, as a running app would. */
	private static void idle() throws InterruptedException {
		// Ten rounds, because a task run on one looper may post to another. Each round idles all
		// four loopers, then sleeps 20 ms so the real server and HTTP threads can answer, which is
		// at least 200 ms per call. Calling the MainHandler getters also creates their threads on
		// first use.
		for (int round = 0; round < 10; round++) {
			for (Looper looper : Arrays.asList(MainHandler.getHandler().getLooper(), MainHandler.getTaskHandler().getLooper(),
					MainHandler.getFileHandler().getLooper(), Looper.getMainLooper())) {
				shadowOf(looper).idle();
			}
			Thread.sleep(20);
		}
	}
}
