/*
 * Hashes the exception's stack trace text with MD5 and formats the digest as 32 lowercase hex
 * digits, zero-padded so a leading zero byte keeps the length. It returns "" when MD5 or UTF-8 is
 * unavailable.
 */
package com.adsdk.core.util;

import com.b.a.agent.AdState;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Gives an error an id that is the same whenever the same error is reported.
 */
public class ErrorIdentifier {
	/** The MD5 digest of the error's stack trace, in hex. */
	public static String getErrorId(Exception e) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(AdState.stackTraceOf(e).getBytes("UTF8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException ex) {
			return "";
		}
	}
}
