/*
 * A plain mutable holder with no checks: each field starts null or 0 and reads back exactly what a
 * loader set. It has no equals or hashCode, so map keys made of ads match only the same object.
 */
package com.ad.cache;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * One native ad as the app gets it. Each loader fills the fields by its own pairing (the ad server's
 * icon URL goes in appName, its title in landingUrl, its package in clickTrackUrl...), and the app
 * reads them by the same pairing.
 */
public class NativeAd2 {
	private String desc;
	/**
	 * For an ad server list item, this holds the item's icon URL.
	 */
	private String appName;
	/**
	 * The decoded icon. For list items it stays null unless the config's icon switch is on; the
	 * test icons decode 16 px wide.
	 */
	private Bitmap icon;
	/**
	 * For a list item, this holds the title, for example "Title 1". The example app prints it as
	 * the ad's name.
	 */
	private String landingUrl;
	/**
	 * For a list item, maps a creative size key such as "1200x628" to that creative's image URL.
	 */
	private Map<String, String> trackers;
	/**
	 * For a list item, this holds the ad id, for example "ad-1". The example passes it on to
	 * AdAgent.postAdData.
	 */
	private String imageUrl;
	private String videoUrl;
	private String clickUrl;
	/**
	 * For a list item, this holds the app's package name. The example builds its PACKAGE_ADDED
	 * package: URI from it.
	 */
	private String clickTrackUrl;
	/**
	 * For a list item, this holds a fixed tag, "PRELOAD_CACHE" in the tests, not a title.
	 */
	private String title;
	private int rating;
	/**
	 * For a list item, this holds the description, for example "Desc 1".
	 */
	private String ctaText;
	private String iconUrl;
	private String adSource;
	private String body;
	private String sponsor;
	/**
	 * For a list item, this holds the placement id the request was made for, for example "p1".
	 */
	private String impressionUrl;
	/**
	 * For a list item, this holds the strategy, for example "s1", which also appears under
	 * "strategy" in extras.
	 */
	private String adChoicesUrl;
	private int width;
	private int height;
	/**
	 * Extra string data, for example "strategy". The example passes a list item's map as
	 * postAdData's last argument.
	 */
	private Map<String, String> extras;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public Map<String, String> getTrackers() {
		return trackers;
	}

	public void setTrackers(Map<String, String> trackers) {
		this.trackers = trackers;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getClickTrackUrl() {
		return clickTrackUrl;
	}

	public void setClickTrackUrl(String clickTrackUrl) {
		this.clickTrackUrl = clickTrackUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getCtaText() {
		return ctaText;
	}

	public void setCtaText(String ctaText) {
		this.ctaText = ctaText;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAdSource() {
		return adSource;
	}

	public void setAdSource(String adSource) {
		this.adSource = adSource;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getAdChoicesUrl() {
		return adChoicesUrl;
	}

	public void setAdChoicesUrl(String adChoicesUrl) {
		this.adChoicesUrl = adChoicesUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}
}
