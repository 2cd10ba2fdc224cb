/*
 * Holds the key and value entries of the URLs section of broker configuration. No keyed map is
 * built, so finding a key means scanning urlList.
 */
package com.garnebex.djcore.data.trade.broker;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class UrlConfig {
	@SerializedName("URL")
	@Since(1.0)
	public ArrayList<UrlEntry> urlList;

	@Root(strict = false)
	public class UrlEntry {
		@SerializedName("Key")
		@Since(1.0)
		public String key;

		@SerializedName("Value")
		@Since(1.0)
		public String value;
	}
}
