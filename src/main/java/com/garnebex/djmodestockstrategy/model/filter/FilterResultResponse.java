/*
 * Outer Gson wrapper whose Result key holds the FilterResponse. getResult returns null when that
 * key is missing.
 */
package com.garnebex.djmodestockstrategy.model.filter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FilterResultResponse {

	@SerializedName("Result")
	@Expose
	private FilterResponse result;

	public FilterResponse getResult() {
		return result;
	}
}
