/*
 * Lists the page transition kinds, each tagged with an integer code that getVersionCode exposes;
 * fromValue turns a code back into a constant through a map built from all the constants.
 */
package com.garnebex.djappbase.page;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum PageTransition implements VersionedItem {
	none(0),
	in_left_out_left(1),
	in_right_out_right(2),
	in_bottom_out_bottom(3),
	in_left_out_right(4),
	in_right_out_left(5),

	in_fade_out_fade(6);

	private int value = 0;

	/**
	 * Enum static fields are initialised after every constant exists, so values() here already
	 * holds all seven transitions.
	 */
	static IdItemMap<PageTransition> BY_VALUE_MAP = new IdItemMap<PageTransition>(PageTransition.values());

	PageTransition(int val) {
		this.value = val;
	}

	@Override
	public int getVersionCode() {
		return this.value;
	}

	public static PageTransition fromValue(int val) {
		return BY_VALUE_MAP.get(val);
	}

}
