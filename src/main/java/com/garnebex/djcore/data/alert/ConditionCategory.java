/*
 * Maps condition category codes, sent as strings, to enum constants. getName returns a constant's
 * code, and fromValue looks a code up through a map built once from all constants.
 */
package com.garnebex.djcore.data.alert;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum ConditionCategory implements NamedItem {
	None(""),
	PRICE("1"),
	VOLUME("2"),
	EVENT("3"),
	NEWS("4");
	
	private String mValue = "";
	static NamedMap<ConditionCategory> BY_VALUE_MAP = new NamedMap<ConditionCategory>(ConditionCategory.values());
	
	ConditionCategory(String value) {
		mValue = value;
	}

	@Override
	public String getName() {
		return mValue;
	}

	public static ConditionCategory fromValue(String value) {
		return BY_VALUE_MAP.get(value);
	}
}
