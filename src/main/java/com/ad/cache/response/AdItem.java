/*
 * Holds one ad entry read from a JSON object and renders it back as text. parse copies each known
 * key with optString or optInt, so a missing key yields an empty string or 0. It also turns the
 * nested creatives object into a string map. If anything throws, including when the creatives
 * object is missing, parse returns null instead of a partial item. toString reads creatives
 * without a null check, so it expects an item that came from parse or had setCreatives called.
 */
package com.ad.cache.response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdItem {
	private String clickType;
	private String adUrl;
	/**
	 * Filled from the JSON creatives object, with each value read through optString.
	 */
	private Map<String, String> creatives;
	private int preloadInterval;
	public void setPreloadInterval(int preloadInterval) {
		this.preloadInterval = preloadInterval;
	}

	private String description;
	private String callToAction;
	private String icon;
	private String id;
	private String impressionUrl;
	private String marketUrl;
	private String pkgName;
	private String rate;
	/**
	 * Has a setter and appears in toString, but has no getter.
	 */
	private String size;
	private String title;
	/**
	 * Read with optInt, so it is 0 when the key is missing or not numeric.
	 */
	private int canPreload;
	private String category;
	private String ua;
	
	


	public String getCallToAction() {
		return callToAction;
	}

	public void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}

	public void setCreatives(Map<String, String> creatives) {
		this.creatives = creatives;
	}

	public String getUa() {
		return ua;
	}

	public void setCanPreload(int canPreload) {
		this.canPreload = canPreload;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getClickType() {
		return clickType;
	}

	public void setClickType(String clickType) {
		this.clickType = clickType;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	
	public Map<String, String> getCreatives() {
		return creatives;
	}



	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public int getPreloadInterval() {
		return preloadInterval;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getRate() {
		return rate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getCanPreload() {
		return canPreload;
	}

	/**
	 * Called for each array entry by AdResponse.parse. obj is null when an entry is not an object;
	 * the first optString call then throws, and the catch turns that into a null result.
	 */
	public static AdItem parse(JSONObject obj) {
		AdItem resultItem = new AdItem();
		try {
			String ad_click_type = obj.optString("ad_click_type");
			resultItem.setClickType(ad_click_type);
			
			String ad_url = obj.optString("ad_url");
			resultItem.setAdUrl(ad_url);
			
			int can_preload = obj.optInt("can_preload");
			resultItem.setCanPreload(can_preload);
			
			String category = obj.optString("category");
			resultItem.setCategory(category);
			
			String description = obj.optString("description");
			resultItem.setDescription(description);
			
			String icon = obj.optString("icon");
			resultItem.setIcon(icon);
			
			String id = obj.optString("id");
			resultItem.setId(id);
			
			String impression_url = obj.optString("impression_url");
			resultItem.setImpressionUrl(impression_url);
			
			String market_url = obj.optString("market_url");
			resultItem.setMarketUrl(market_url);
			
			String pkgname = obj.optString("pkgname");
			resultItem.setPkgName(pkgname);
			
			int preload_interval = obj.optInt("preload_interval");
			resultItem.setPreloadInterval(preload_interval);
			
			String rate = obj.optString("rate");
			resultItem.setRate(rate);
			
			String size = obj.optString("size");
			resultItem.setSize(size);
			
			String title = obj.optString("title");
			resultItem.setTitle(title);

			String ua = obj.optString("ua");
			resultItem.setUa(ua);

			String call_to_action = obj.optString("call_to_action");
			resultItem.setCallToAction(call_to_action);

			// optJSONObject returns null when creatives is missing or not an object. keys() then
			// throws, and the whole item comes back as null.
			JSONObject creatives = obj.optJSONObject("creatives");
			Iterator keyIter = creatives.keys();
			Map<String, String> map = new HashMap<String, String>();
			while(keyIter.hasNext()) {
			    // Values that are not strings come out in their string form through optString.
			    String key = keyIter.next().toString();
                map.put(key, creatives.optString(key));
			}
			resultItem.setCreatives(map);

		} catch (Exception e) {
			// A null result tells AdResponse.parse to skip this entry.
			resultItem = null;
			e.printStackTrace();
		}
		return resultItem;
	}
	
	/**
	 * Lists the scalar fields under their JSON key names, then the creatives as key=value pairs
	 * with no separator between pairs. For example, a=1 and b=2 print as a=1b=2, in HashMap order.
	 */
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(" ad_click_type:");
		builder.append(clickType);
		builder.append(" ua:");
		builder.append(ua);
		builder.append(" ad_url:");
		builder.append(adUrl);
		builder.append(" can_preload:");
		builder.append(canPreload);
		builder.append(" category:");
		builder.append(category);
		builder.append(" call_to_action:");
		builder.append(callToAction);
		builder.append(" description:");
		builder.append(description);
		builder.append(" icon:");
		builder.append(icon);
		builder.append(" id:");
		builder.append(id);
		builder.append(" impression_url:");
		builder.append(impressionUrl);
		builder.append(" market_url:");
		builder.append(marketUrl);
		builder.append(" pkgname:");
		builder.append(pkgName);
		builder.append(" preload_interval:");
		builder.append(preloadInterval);
		builder.append(" rate:");
		builder.append(rate);
		builder.append(" size:");
		builder.append(size);
		builder.append(" title:");
		builder.append(title);
		builder.append(" creatives:");
		for (Map.Entry<String, String> entry : this.creatives.entrySet()) {
		    builder.append(entry.getKey());
		    builder.append("=");
		    builder.append(entry.getValue());
		}
		return builder.toString();
	}
}
