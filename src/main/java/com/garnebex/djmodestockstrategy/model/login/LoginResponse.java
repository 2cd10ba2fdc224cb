/*
 * Outer Gson wrapper for the login reply. Its Result key is read into a LoginResult2, or left null
 * if absent.
 */
package com.garnebex.djmodestockstrategy.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {

	@SerializedName("Result")
	@Expose
	private LoginResult2 result;

	public LoginResult2 getResult() {
		return result;
	}
}
