/*
 * Collects a post's compression choice and a bit set. addFlag and setMode both OR bits in and
 * nothing clears them, so NORMAL followed by MODE_UPLOAD gives 5.
 */
package com.ads.sdk.util;

/**
 * The pre-header of a post to the collector: whether the body is compressed, and its flag bits.
 */
public class PostFlags {
	public static final int NORMAL = 1;
	public static final int ENCRYPTED = 2;
	public static final int MODE_UPLOAD = 4;

	public boolean compressed = false;
	public int flags = 0;

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public void addFlag(int flag) {
		flags |= flag;
	}

	public void setMode(int mode) {
		flags |= mode;
	}
}
