/*
 * Server reply to an upload of conditions. postProcess merges the reply back into the uploaded
 * Cond objects, which must already be in mUploadData as a List<Cond>.
 */
package com.garnebex.djcore.data.alert;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CondsResponse extends BaseResult {
	// CondsResponse
	@Since(1.0) @SerializedName("Status")
	public int Status;
	@Since(1.0) @SerializedName("StatusMsg")
	public String StatusMsg;
	@Since(1.0) @SerializedName("TotalConds")
	public int TotalConds;
	@Since(1.0) @SerializedName("UsedConds")
	public int UsedConds;
	@Since(1.0) @SerializedName("Conds")
	public List<Cond> Conds;

	public boolean isSuccess() {
		return this.Status == STATUS_OK;
	}


	/**
	 * Matches reply entries to uploaded Conds by ReqID and gives each match the server's SubID and
	 * time fields, with a null ActType defaulting to ENABLE ("4"). Reply entries with no uploaded
	 * match are dropped, and the result keeps reply order and replaces Conds.
	 */
	@Override
	public void postProcess() {

		if (null == mUploadData || mUploadData == null || Conds == null || Conds.size() == 0)
			return;

		List<Cond> dataList = (List<Cond>) mUploadData;

		HashMap<String, Cond> uploadDataMap = new HashMap<String, Cond>();
		for (Cond cond : dataList) {
			uploadDataMap.put(cond.ReqID, cond);
		}

		List<Cond> result = new LinkedList<Cond>();
		for (Cond c : Conds) {
			Cond post = uploadDataMap.get(c.ReqID);

			if (post != null) {
				post.SubID = c.SubID;
				if (post.ActType== null)
					post.ActType = ActionType.ENABLE.getName();
				//update time and expired time
				post.ExpiryTime = c.ExpiryTime;
				post.UpdateTime = c.UpdateTime;
				post.ExpiryQuota = c.ExpiryQuota;
				result.add(post);
			}
		}

		this.Conds= result;

	}

}
