/*
 * Fetches native ads for one placement over HTTP, turns the JSON reply into NativeAd2 objects and
 * reports the outcome to an AdListListener. sendRequest2 stores the request, times a blocking GET
 * and hands the body to parseResponse. parseResponse may call sendRequest2 again with the stored
 * request to collect more items before it builds the list. Items gathered across those calls
 * accumulate in cachedItems, and retryCount counts the calls made in the current round. Each
 * outcome goes through notifySuccess or notifyError, which also post a usage event through
 * reportResource when the config switch is on.
 */
package com.ad.cache;

import android.content.Context;
import android.text.TextUtils;

import com.ad.cache.response.AdItem;
import com.ad.cache.response.AdResponse;
import com.adsdk.core.config.AdConfig;
import com.b.a.agent.AdAgent;
import com.b.a.agent.AdState;
import com.ads.sdk.util.AdNotifier;
import com.ads.sdk.util.AppFilter;
import com.ads.sdk.util.HttpClient;
import com.ads.sdk.util.Logger;
import com.zalrara.pluto.image.LoadingAdImage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NativeAdRequest {
	private Context context;
	/**
	 * Emptied with clear() and refilled from cachedItems each time a round completes.
	 */
	public List<NativeAd2> ads = null;
	public String placementId = null;
	AdListListener listener;
	/**
	 * Items merged from every response of a round. It is created on the first parsed response and
	 * never cleared in this class, so items from earlier rounds on the same instance stay and are
	 * turned into ads again.
	 */
	List<AdItem> cachedItems = null;
	/**
	 * Number of the current call within a round, starting at 1. parseResponse increments it before
	 * each follow-up request and resets it to 1 when the round completes.
	 */
	private int retryCount = 1;
	private String responseJson;
    /**
     * Duration of the most recent GET only. After follow-up requests, reportResource sees the last
     * call's time, not the round's total.
     */
    private long requestTimeMs = 0;
    /**
     * Kept so parseResponse can repeat the same request for follow-up calls.
     */
    private AdRequest request;
	
	public NativeAdRequest(Context context,AdListListener listener,String placementId) {
        this.context = context;
        this.listener = listener;
        ads = new LinkedList<NativeAd2>();
        this.placementId = placementId;
	}
    /**
     * Posts a failure event tagged with appId, forwards the message and code to the listener, then
     * drops the reference so any later notify call passes null.
     */
    private void notifyError(String appId,String error,int errorCode) {
        reportResource(context, appId, false, error);
        AdNotifier.notifyAdError(listener, error, errorCode);
        listener = null;
    }
    /**
     * Posts a success event, hands the list to the listener, then drops the listener reference
     * just as notifyError does.
     */
    private void notifySuccess(String appId,String tag,List<NativeAd2> ads){
    	reportResource(context, appId, true, "");
    	AdNotifier.notifyAdList(listener, tag, ads);
        listener = null;
    }
    /**
     * Reads responseJson, so it must run after sendRequest2 has filled that field. Error codes:
     * 1001 for an empty body or a reply that does not parse, lacks code 200 or has no data; 1003
     * when no ads remain; 1006 when the request was flagged as interrupted; 1002 for any
     * exception.
     */
    private void parseResponse(boolean querySupported,long requestId,final boolean can_filter_install) {
		try {
					if (Logger.isEnabled()) {
                        Logger.debug(responseJson);
					}
					if (TextUtils.isEmpty(responseJson)) {
						if (Logger.isEnabled()) {
                            Logger.debug("loadOriginalNativeAd() " + "requestResultJson is empty.");
						}
                        notifyError(placementId, "response is empty", 1001);
					} else {
						AdResponse responseBody = AdResponse.parse(responseJson);
						if (Logger.isEnabled()) {
                            Logger.debug("loadOriginalNativeAd() " + "responseBody strategy name:" + (responseBody == null ? null : responseBody.getStrategyName()));
						}
						if (responseBody == null || responseBody.getCode() != 200
								|| responseBody.getData() == null) {
							if (Logger.isEnabled()) {
                                Logger.debug("RecivedData error");
							}

                        notifyError(placementId, "responseBody is empty", 1001);
							return;
						}
						
						String strategy = responseBody.getStrategyName();
						int adUsageSwitch = responseBody.getAdUsageSwitch();
						List<AdItem> nativeADs = responseBody.getData();
						if(cachedItems==null){
							cachedItems = new LinkedList<AdItem>();
						}
						// Merging happens only while retryCount is within the configured maximum.
						// With a maximum of 3 and a large totalCount, calls 1 and 2 merge and
						// request again, and call 3 merges and falls through to build the ads.
						if(retryCount<=AdConfig.getMaxRequestCount(querySupported)){
			                int listSize = nativeADs.size();
							
		                    if (Logger.isEnabled()) {
                                Logger.debug("loadOriginalNativeAd() " + "listSize:" + listSize);
							}
		                    // The filtered list may be empty. That becomes error 1003 only if
		                    // cachedItems is also empty.
		                    List<AdItem> filterData = AppFilter.filterInstalledApps(context,nativeADs,can_filter_install);
		    				if (Logger.isEnabled()) {
                                Logger.debug("After filter installed app, the data list is:" + filterData.size());
		    				}
		    				for(AdItem item:filterData){
		    					// contains relies on AdItem.equals, which AdItem does not
		    					// override. It therefore skips only the very same object, not an
		    					// item with equal fields from another response.
		    					if(!cachedItems.contains(item)){
		    						cachedItems.add(item);
		    					}
		    				}
		    				
	                        // the server holds more ads than this response: request again and keep collecting
	                        if(retryCount<AdConfig.getMaxRequestCount(querySupported)&&responseBody.getTotalCount()>AdConfig.getMinTotalCount()){
								retryCount++;
								// The follow-up call parses and reports on its own, inside this
								// call. The return stops this call from building and reporting a
								// second time.
								sendRequest2(request, querySupported, requestId,can_filter_install);
								return;
	                        }
						}	
						// The server's config timestamp is kept in the static
						// LoadingAdImage.pendingTime, which all instances share. A changed value
						// triggers one AdConfig.refreshConfig, and no further refresh happens
						// until the value changes again.
						if(responseBody.getAdConfigTime()!=LoadingAdImage.pendingTime){
							LoadingAdImage.pendingTime = responseBody.getAdConfigTime();
							AdConfig.refreshConfig(context);
						}
	                    // Resetting here lets the next sendRequest2 on this instance start a fresh
	                    // round.
	                    retryCount=1;
						ads.clear();
						for (AdItem adItem : cachedItems) {
						
							if (Logger.isEnabled()) {
                                Logger.debug("RequestNativeAd::" + "new NativeAd()");
							}
							// NativeAd2 fields are copied from differently named AdItem getters:
							// description from getAdUrl, app name from getIcon, landing URL from
							// getTitle, image URL from getId, video URL from getImpressionUrl,
							// click URL from getMarketUrl, click-track URL from getPkgName, title
							// from getClickType, CTA text from getDescription, icon URL from
							// getCallToAction, ad source from getRate and body from getCategory.
							// Empty values become "", except the title, which becomes
							// PRELOAD_CACHE.
							NativeAd2 nativeAd = new NativeAd2();
							String desc = adItem.getAdUrl();
							if(!TextUtils.isEmpty(desc)){
								nativeAd.setDesc(desc);
							}else{
								nativeAd.setDesc("");
							}
							String appName = adItem.getIcon();
							if(!TextUtils.isEmpty(appName)){
								nativeAd.setAppName(appName);
								// The icon is loaded only when the app name is non-empty and the
								// icon switch is 1.
								if(AdConfig.getIconSwitch()==1){
							        nativeAd.setIcon(AppFilter.loadIcon(appName));
								}
							}else{
								nativeAd.setAppName("");
							}
							String landingUrl = adItem.getTitle();
							if(!TextUtils.isEmpty(landingUrl)){
								nativeAd.setLandingUrl(landingUrl);
							}else{
								nativeAd.setLandingUrl("");
							}
							nativeAd.setTrackers(adItem.getCreatives());
							String imageUrl = adItem.getId();
							// The image URL is set without the empty-string check applied to the
							// other text fields.
							nativeAd.setImageUrl(imageUrl);
							
							String videoUrl = adItem.getImpressionUrl();
							if(!TextUtils.isEmpty(videoUrl)){
							    nativeAd.setVideoUrl(videoUrl);
							}else{
								nativeAd.setVideoUrl("");
							}
							String clickUrl = adItem.getMarketUrl();
							if(!TextUtils.isEmpty(clickUrl)){
								nativeAd.setClickUrl(clickUrl);
							}else{
								nativeAd.setClickUrl("");
							}
							String clickTrackUrl = adItem.getPkgName();
							if(!TextUtils.isEmpty(clickTrackUrl)){
								nativeAd.setClickTrackUrl(clickTrackUrl);
							}else{
								nativeAd.setClickTrackUrl("");
							}
							String title = adItem.getClickType();
							if(!TextUtils.isEmpty(title)){
								nativeAd.setTitle(title);
							}else{
								nativeAd.setTitle("PRELOAD_CACHE");
							}
							nativeAd.setRating(adItem.getPreloadInterval());
							String ctaText = adItem.getDescription();
							if(!TextUtils.isEmpty(ctaText)){
								nativeAd.setCtaText(ctaText);
							}else{
								nativeAd.setCtaText("");
							}
							String iconUrl = adItem.getCallToAction();
							if(!TextUtils.isEmpty(iconUrl)){
								nativeAd.setIconUrl(iconUrl);
							}else{
								nativeAd.setIconUrl("");
							}
							String adSource = adItem.getRate();
							if(!TextUtils.isEmpty(adSource)){
								nativeAd.setAdSource(adSource);
							}else{
								nativeAd.setAdSource("");
							}
							String body = adItem.getCategory();
							if(!TextUtils.isEmpty(body)){
								nativeAd.setBody(body);
							}else{
								nativeAd.setBody("");
							}
							// Besides the sponsor from getUa, these slots hold request data: the
							// impression URL gets the placement id, the AdChoices URL the strategy
							// name, the width the item's canPreload value and the height the
							// response's adUsageSwitch.
							nativeAd.setSponsor(adItem.getUa());
							nativeAd.setImpressionUrl(placementId);
							nativeAd.setAdChoicesUrl(strategy);
							nativeAd.setWidth(adItem.getCanPreload());
							nativeAd.setHeight(adUsageSwitch);
							Map<String, String> extras = new HashMap<String, String>();
							extras.put("strategy", responseBody.getStrategyName());
							nativeAd.setExtras(extras);
							
							ads.add(nativeAd);
						}
					
						// Reads this request's interrupt flag from the shared status map, where a
						// missing entry counts as not interrupted. The entry is removed before
						// both checks, so it is dropped whichever result is reported.
						Boolean isInterrupted = NativeAdAgent.getRequestStatus().get(requestId);
						if (Logger.isEnabled()) {
                            Logger.debug("RequestNativeAd::" + "id:" + requestId + " isInterrupted:"
									+ isInterrupted);
						}
						NativeAdAgent.getRequestStatus().remove(requestId);
	                    // An empty list is reported as 1003 before the interrupt flag is checked,
	                    // so an interrupted request with no ads still gets 1003.
	                    if (ads.size()<=0) {
                        notifyError(placementId, "Ad is null after filtered, maybe this app is already installed in this device", 1003);
	                        return;
	                    }
	                    if(isInterrupted != null && isInterrupted){
                        notifyError(placementId, "current thread is already killed", 1006);
	                    	return;
	                    }
                    notifySuccess(placementId, "update success", ads);
				}
		} catch (Exception e) {
			if (Logger.isEnabled()) {
                Logger.debug("response parse error:" + AdState.stackTraceOf(e));
			}
            // Any exception thrown on the way is reported here as 1002, including one thrown by
            // the GET of a follow-up request.
            notifyError(placementId, "response parse error", 1002);
		}
    }

	/**
	 * Posts an ad_getadresource event only when the resource switch is 1. The values hold the last
	 * GET's duration and the result as "true" or "false", plus the error message on failure when
	 * it is non-null.
	 */
	public void reportResource(Context context,String appId,boolean isSuccess,String errorMsg){
		if(Logger.isEnabled()){
			Logger.debug("getadresource switch:"+AdConfig.getAdResourceSwitch());
		}
		if(AdConfig.getAdResourceSwitch()==1){
			Map<String,String> values = new HashMap<String,String>();
			if(!isSuccess&&errorMsg!=null){
				values.put("error_getAdResource", errorMsg);
			}
			values.put("ad_getadresource_timeused", requestTimeMs+"");
			values.put("ad_getadresource_result", isSuccess+"");
			AdAgent.postAdData(context, "ad_getadresource",appId , "", "AD_GETADRESOURCE", values);
		}
	}
	/**
	 * Uses request.toString() as the URL and waits for HttpClient.get, then parses on the same
	 * thread. The elapsed time is stored before parsing so that the report made during parsing
	 * includes it.
	 */
	public void sendRequest2(AdRequest request,boolean querySupported,long requestId,boolean can_filter_install) {
		this.request = request;
		String url = request.toString();
		if(Logger.isEnabled()){
            Logger.debug("RequestNativeAd::" + "sendRequest() Ad Request Perform HTTP Get Url: " + url);
		}
		long start = System.currentTimeMillis();
		responseJson = HttpClient.get(url, "");
		requestTimeMs = System.currentTimeMillis() - start;
		parseResponse(querySupported,requestId,can_filter_install);
	}
}
