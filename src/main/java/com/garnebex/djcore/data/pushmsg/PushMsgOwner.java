/*
 * Owner codes, each exposing its number as the version code. fromValue maps a number back to its
 * constant through a map built from all constants.
 */
package com.garnebex.djcore.data.pushmsg;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum PushMsgOwner implements VersionedItem {
	System(0),
	Others(1),

	Adviser(2),              // 顧問
	UnDefine(999);

	static IdItemMap<PushMsgOwner> BY_VALUE_MAP = new IdItemMap<PushMsgOwner>(PushMsgOwner.values());
	private int value = 0;

	PushMsgOwner(int value) {
		this.value = value;
	}

	@Override
	public int getVersionCode() {
		return value;
	}

	/**
	 * For example, fromValue(2) gives Adviser and fromValue(999) gives UnDefine.
	 */
	public static PushMsgOwner fromValue(int value) {
		return BY_VALUE_MAP.get(value);
	}
}
