/*
 * Has a single method, so a lambda fits, as ExampleApp's printing callback shows.
 */
package com.ad.cache;

/**
 * Receives the SDK's messages about an ad the app shows, for example its click.
 */
public interface MessageCallback {
	void onMessage(String message);
}
