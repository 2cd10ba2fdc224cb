/*
 * Gson request body with the same AppId, UserId and JDKey keys as ConditionRequest. It is built
 * through chained setters that each return this.
 */
package com.garnebex.djmodestockstrategy.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRequest {

	@SerializedName("AppId")
	@Expose
	private String appId;
	@SerializedName("UserId")
	@Expose
	private String userID;
	@SerializedName("JDKey")
	@Expose
	private String jDKey;

	public UserRequest setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public UserRequest setUserId(String userID) {
		this.userID = userID;
		return this;
	}

	/**
	 * Fields that are never set stay null and are left out of Gson's default output.
	 */
	public UserRequest setJdKey(String jDKey) {
		this.jDKey = jDKey;
		return this;
	}

}
