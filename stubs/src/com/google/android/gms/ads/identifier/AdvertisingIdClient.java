/*
 * Stand-in for Google Play services' advertising id client (a device service that can't be had
 * here): a plain stand-in that lets the project's code run. This device's id is made once per run.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/** Gives the device's advertising id. */
public class AdvertisingIdClient {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /**
     * Never blocks or throws, unlike the real call.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(DEVICE_ID);
    }

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
