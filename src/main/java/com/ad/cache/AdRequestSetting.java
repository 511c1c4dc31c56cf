/*
 * An immutable pair of oid and format, either of which may be null; ExampleApp passes a null
 * format.
 */
package com.ad.cache;

/**
 * The placement (oid) an ad is loaded for, and the format, which an ad network may take as its
 * own placement id.
 */
public class AdRequestSetting {
	private final String oid;
	private final String format;

	public AdRequestSetting(String oid, String format) {
		this.oid = oid;
		this.format = format;
	}

	public String getOid() {
		return oid;
	}

	public String getFormat() {
		return format;
	}
}
