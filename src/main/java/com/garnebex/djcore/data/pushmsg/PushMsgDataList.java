/*
 * Linked list of push messages that also carries a metadata object. The metadata is chosen by
 * message type, reset together with the list, and merged from another list.
 */
package com.garnebex.djcore.data.pushmsg;

import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;

import java.util.LinkedList;

/**
 * 資料取得回來的結果
 */
public class PushMsgDataList extends LinkedList<PushMsgInfo> {
	public DataInfo mDataInfo;

	/**
	 * Allowed types and types the registry reports as visible get query parameters; any other type
	 * gets the plain base metadata, which history handling cannot read as query parameters.
	 */
	public PushMsgDataList(PushMsgType type) {
		if (PushMsgType.isAllowed(type)) {
			mDataInfo = new PushQueryParams();
		} else if (PushMsgRegistry.getInstance().hasVisibleType(type.getName())) {   
			mDataInfo = new PushQueryParams();
		} else {
			mDataInfo = new DataInfo();
		}
	}

	public void clearAll() {
		if (mDataInfo != null) {
			mDataInfo.reset();
		}
		clear();
	}
	
	public void merge(PushMsgDataList datas) {
		// Merges only the metadata, not the list elements; a null argument throws.
		mDataInfo.merge(datas.mDataInfo);
	}
}
