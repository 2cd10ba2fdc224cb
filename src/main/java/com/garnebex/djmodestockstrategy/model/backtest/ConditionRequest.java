/*
 * Gson request body that carries three credential strings under the JSON keys AppId, UserId and
 * JDKey.
 */
package com.garnebex.djmodestockstrategy.model.backtest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConditionRequest {

	@SerializedName("AppId")
	@Expose
	private String appId;
	@SerializedName("UserId")
	@Expose
	private String userID;
	@SerializedName("JDKey")
	@Expose
	private String jDKey;

	/**
	 * Each setter returns this, so calls can be chained. A field that is never set stays null, and
	 * Gson leaves null fields out by default.
	 */
	public ConditionRequest setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public ConditionRequest setUserId(String userID) {
		this.userID = userID;
		return this;
	}

	public ConditionRequest setJdKey(String jDKey) {
		this.jDKey = jDKey;
		return this;
	}
}
