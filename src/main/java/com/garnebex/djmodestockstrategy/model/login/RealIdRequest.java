/*
 * Gson request body with a single RealID string. setRealId returns this, so the body can be built
 * inline.
 */
package com.garnebex.djmodestockstrategy.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RealIdRequest {
	@SerializedName("RealID")
	@Expose
	private String realID;

	public RealIdRequest setRealId(String realID) {
		this.realID = realID;
		return this;
	}
}
