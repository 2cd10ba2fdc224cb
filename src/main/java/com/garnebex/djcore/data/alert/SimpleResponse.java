/*
 * Minimal server reply with status, message and SubID. Success means Status equals STATUS_OK (0),
 * and postProcess has nothing to do.
 */
package com.garnebex.djcore.data.alert;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class SimpleResponse extends BaseResult {

	// SimpleResponse
	@Since(1.0) @SerializedName("Status")
	public int Status;
	@Since(1.0) @SerializedName("StatusMsg")
	public String StatusMsg;
	@Since(1.0) @SerializedName("SubID")
	public String SubID;

	public boolean isSuccess() {
		return Status == STATUS_OK;
	}

	@Override
	public void postProcess() {
		//do nothing
	}
}
