/*
 * Maps MIME type strings to a fixed set of content kinds. Each constant's string is both its name
 * for the shared NamedMap lookup and its MIME type.
 */
package com.garnebex.djcore.data;

import android.text.TextUtils;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum ContentType implements NamedItem {
    TEXT("text/plain"),
    LINK("text/link"),
    HTML("text/html"),
    JSON("text/json"),
    XML("text/xml"),
    DEFAULT(""),
    NULL(null);

	static NamedMap<ContentType> mValueMap = new NamedMap<ContentType>(ContentType.values());

	private String mValue;

	private ContentType(String value) {
		mValue = value;

	}


	@Override
	public String getName() {
		return mValue;
	}

	public String getMimeType() {
		return mValue;
	}


	public static ContentType fromString(String content) {
		// Null or empty input returns DEFAULT without consulting the map.
		if (content == null || content.isEmpty()) {
			return ContentType.DEFAULT;
		}

		// Parameters after ';' are dropped before the lookup, so "text/html; charset=utf-8"
		// becomes "text/html" and resolves to HTML.
		String[] parts = TextUtils.split(content, ";");
		parts[0] = parts[0].trim();


		return mValueMap.get(parts[0]);
	}



}
