/*
 * Holds the font settings of the broker configuration's UI section as strings. They are the
 * regular and bold families, a range, an index, and small and large caption values.
 */
package com.garnebex.djcore.data.trade.broker;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class UiConfig {
	@SerializedName("Font")
	@Since(1.0)
	public FontConfig font;

	@Root(strict = false)
	private class FontConfig {
		@SerializedName("Family")
		@Since(1.0)
		public String family;

		@SerializedName("FamilyBold")
		@Since(1.0)
		public String familyBold;

		@SerializedName("Range")
		@Since(1.0)
		public String ranges;

		@SerializedName("Index")
		@Since(1.0)
		public String index;

		@SerializedName("SmallCaption")
		@Since(1.0)
		public String smallCaption;

		@SerializedName("LargeCaption")
		@Since(1.0)
		public String largeCaption;
	}
}
