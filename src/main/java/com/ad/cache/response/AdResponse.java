/*
 * Parses the top-level ad server reply: status code, config timestamp, usage switch, info text,
 * strategy name, total count and a data array of AdItem entries. parse returns null only when the
 * text is not a JSON object. Otherwise missing keys default to 0 or an empty string, and data is a
 * list that may be empty.
 */
package com.ad.cache.response;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {
	private int adUsageSwitch;
	public int getAdUsageSwitch() {
		return adUsageSwitch;
	}

	public void setAdUsageSwitch(int adUsageSwitch) {
		this.adUsageSwitch = adUsageSwitch;
	}

	public void setAdConfigTime(long adConfigTime) {
		this.adConfigTime = adConfigTime;
	}

	private String info;
	private List<AdItem> data;
	private int code;
	private String strategyName;
	/**
	 * NativeAdRequest compares this with a configured minimum to decide whether to make a
	 * follow-up request.
	 */
	private int totalCount;
	/**
	 * Read with optLong. NativeAdRequest refreshes its config when this differs from the stored
	 * value.
	 */
	private long adConfigTime;
	
	public void setInfo(String info) {
		this.info = info;
	}

	public void setData(List<AdItem> data) {
		this.data = data;
	}

	public void setStrategyName(String strategyName) {
		this.strategyName = strategyName;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<AdItem> getData() {
		return data;
	}
	
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	public int getTotalCount() {
		return totalCount;
	}

	public int getCode() {
		return code;
	}

	public String getStrategyName() {
		return strategyName;
	}

	public long getAdConfigTime() {
		return adConfigTime;
	}

	/**
	 * new JSONObject throws JSONException for text that is not a JSON object, and the catch turns
	 * that into a null result. A missing or non-array data key gives an empty list.
	 */
	public static AdResponse parse(String jsonStr){
		AdResponse responseBody = new AdResponse();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			int code = obj.optInt("code");
			responseBody.setCode(code);
			
			long adConfigTime = obj.optLong("get_ad_config_time");
			responseBody.setAdConfigTime(adConfigTime);
			
			int adUsageSwitch = obj.optInt("ad_usage_switch");
			responseBody.setAdUsageSwitch(adUsageSwitch);
			
			String info =  obj.optString("info");
			responseBody.setInfo(info);
			
			String strategyName = obj.optString("strategy_name");
			responseBody.setStrategyName(strategyName);
			
			int totalCount = obj.optInt("totalCount");
			responseBody.setTotalCount(totalCount);
			
			JSONArray dataArrays = obj.optJSONArray("data");
			List<AdItem> nativeADs = new LinkedList<AdItem>();
			if(dataArrays!=null){
				for(int i=0,N=dataArrays.length();i<N;i++){
					JSONObject itemObj = dataArrays.optJSONObject(i);
					// Entries that fail AdItem.parse come back null and are left out, so data can
					// be shorter than the array. With three entries of which one lacks creatives,
					// data holds two.
					AdItem resultItem = AdItem.parse(itemObj);
					if(resultItem!=null){
						nativeADs.add(resultItem);
					}
				}
			}
			responseBody.setData(nativeADs);
			
		} catch (JSONException e) {
			responseBody = null;
		}
		return responseBody;
	}
	/**
	 * Appends each item's own text after "data:". This expects data to be set, which parse always
	 * does when it returns an object.
	 */
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("ad_usage_switch:");
		builder.append(adUsageSwitch);
		builder.append(" code:");
		builder.append(code);
		builder.append(" get_ad_config_time:");
		builder.append(adConfigTime);
		builder.append(" info:");
		builder.append(info);
		builder.append(" strategy_name:");
		builder.append(strategyName);
		builder.append(" totalCount:");
		builder.append(totalCount);
		builder.append(" data:");
		for(AdItem item:data){
			builder.append(item.toString());
		}
		return builder.toString();
	}
}
