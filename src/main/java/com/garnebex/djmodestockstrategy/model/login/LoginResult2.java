/*
 * Gson model holding a time string and a list of strings from the List key. Only the list can be
 * read.
 */
package com.garnebex.djmodestockstrategy.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResult2 {
	@SerializedName("Time")
	@Expose
	private String time;
	/**
	 * Null when the key is absent, since the field has no initializer.
	 */
	@SerializedName("List")
	@Expose
	private List<String> list;

	public List<String> getList() {
		return list;
	}
}
