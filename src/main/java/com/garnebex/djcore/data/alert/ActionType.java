/*
 * Maps alert action codes, sent as strings, to enum constants. getName returns a constant's code,
 * and fromValue looks a code up through a map built once from all constants.
 */
package com.garnebex.djcore.data.alert;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum ActionType implements NamedItem {
	None(""),
	ADD("1"),
	DELETE("2"),
	MODIFY("3"),
	ENABLE("4"),
	DISABLE("5"),
	DISABLE_MAX_NOTIFY("6"),
	CONDITION_LIST_CHANGE("9");


	private String mValue = "";
	static NamedMap<ActionType> BY_VALUE_MAP = new NamedMap<ActionType>(ActionType.values());
	
	ActionType(String value) {
		mValue = value;
	}

	@Override
	public String getName() {
		return mValue;
	}

	public static ActionType fromValue(String value) {
		return BY_VALUE_MAP.get(value);
	}
}
