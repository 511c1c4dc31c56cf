/*
 * Holds a placement and a count. Its only output is toString: for AdRequest("p1", 1) the URL ends
 * in "?placement_id=p1&count=1", with values added unescaped.
 */
package com.ad.cache;

/**
 * A request to the ad server for a page of native ads of one placement.
 */
public class AdRequest {
	private final String placementId;
	private final int count;

	public AdRequest(String placementId, int count) {
		this.placementId = placementId;
		this.count = count;
	}

	/**
	 * The getAdResource URL of this request.
	 */
	@Override
	public String toString() {
		return "http://collector.example/getAdResource?placement_id=" + placementId + "&count=" + count;
	}
}
