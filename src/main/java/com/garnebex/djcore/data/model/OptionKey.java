/*
 * Maps product-type strings to enum constants, each constant's value being its own name. fromValue
 * does an exact, case-sensitive HashMap lookup and returns null for an unmatched or null string.
 */
package com.garnebex.djcore.data.model;

import java.util.HashMap;

public enum OptionKey {
	FutureIndex("FutureIndex"),
	FutureStock("FutureStock"),
	OptionIndex("OptionIndex"),
	OptionStock("OptionStock"),
	Null("Null");

	/**
	 * This static field initializes after the constants, so values() inside the lookup's
	 * constructor already sees every one of them.
	 */
	private static ProductTypeLookup mTypeMap = new ProductTypeLookup();

	private String mValue;
	OptionKey(String val) {
		mValue = val;
	}

	public String getValue() {
		return mValue;
	}

	private static class ProductTypeLookup {
		protected HashMap<String, OptionKey> mMap;
		public ProductTypeLookup() {
			mMap = new HashMap<>();
			for (OptionKey type : OptionKey.values()) {
				mMap.put(type.getValue(), type);
			}
		}

		public OptionKey find(String _productID) {
			return mMap.get(_productID);
		}
	}
	public static OptionKey fromValue(String _productID) {
		return mTypeMap.find(_productID);
	}
}
