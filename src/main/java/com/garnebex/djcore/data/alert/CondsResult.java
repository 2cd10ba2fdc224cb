/*
 * Gson model of a reply carrying an overall status, condition counts and, per request, its ReqID,
 * assigned SubID and an item status string.
 */
package com.garnebex.djcore.data.alert;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

public class CondsResult {

	// CondsResult
	@Since(1.0) @SerializedName("Status")
	public int Status;
	@Since(1.0) @SerializedName("StatusMsg")
	public String StatusMsg;
	@Since(1.0) @SerializedName("TotalConds")
	public int TotalConds;
	@Since(1.0) @SerializedName("UsedConds")
	public int UsedConds;
	@Since(1.0) @SerializedName("Conds")
	public List<CondResultItem> Conds;


	public static class CondResultItem {
		// CondResultItem
		@Since(1.0) @SerializedName("ReqID")
		public String ReqID;
		@Since(1.0) @SerializedName("SubID")
		public String SubID;
		@Since(1.0) @SerializedName("Status")
		public String Status;
	}


	/**
	 * Success means Status equals STATUS_OK (0); the per-item Status strings are not checked.
	 */
	public boolean isSuccess() {
		return this.Status == BaseResult.STATUS_OK;
	}

}
