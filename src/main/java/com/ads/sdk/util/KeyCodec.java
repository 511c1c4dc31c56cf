/*
 * Base64-encodes the key bytes with NO_WRAP, so the result holds no line breaks.
 */
package com.ads.sdk.util;

import android.util.Base64;

/**
 * Encodes the cipher key as it goes in the header, where the collector reads it back.
 */
public class KeyCodec {
	public static byte[] encode(byte[] key) {
		return Base64.encode(key, Base64.NO_WRAP);
	}
}
