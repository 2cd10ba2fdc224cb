/*
 * Gson model for the filter payload: a time string and the list of FilterItem entries.
 */
package com.garnebex.djmodestockstrategy.model.filter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterResponse {
	@SerializedName("Time")
	@Expose
	private String time;
	/**
	 * Has no initializer, so getFilterResult returns null when the key is absent.
	 */
	@SerializedName("FilterResult")
	@Expose
	private List<FilterItem> filterResult;

	public List<FilterItem> getFilterResult() {
		return filterResult;
	}
}
