/*
 * Builds a request that names conditions by SubID. setSubIds wraps each id in a CondRequestItem,
 * which takes its ReqID from a counter of its own, separate from Cond's.
 */
package com.garnebex.djcore.data.alert;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CondsRequest {
	// CondsRequest
	@Since(1.0) @SerializedName("UID")
	public String UID;
	@Since(1.0) @SerializedName("APPID")
	public String APPID;
	@Since(1.0) @SerializedName("Conds")
	public CondRequestItem[] Conds;
	
	/**
	 * A null or empty list returns early and leaves Conds as it was; otherwise Conds is replaced
	 * by one item per id, in list order.
	 */
	public void setSubIds(List<String> ids) {
		if (ids == null || ids.size() <= 0)
			return;
		
		Conds = new CondRequestItem[ids.size()];
		int i = 0;
		for (String id : ids) {
			CondRequestItem r = new CondRequestItem();
			r.SubID = id;
			Conds[i++] = r;
		}
	}

	public static class CondRequestItem {
		// CondRequestItem
		@Since(1.0) @SerializedName("SubID")
		public String SubID;
		@Since(1.0) @SerializedName("ReqID")
		public String ReqID;

		static AtomicInteger mIDMaker = new AtomicInteger();

		public CondRequestItem() {
			ReqID = Integer.toString(mIDMaker.incrementAndGet());
		}
	}
}
