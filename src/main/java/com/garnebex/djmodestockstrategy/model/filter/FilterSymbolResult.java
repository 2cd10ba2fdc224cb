/*
 * Gson model that pairs a symbol string from the Sym key with its list of result strings.
 */
package com.garnebex.djmodestockstrategy.model.filter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FilterSymbolResult {
	@SerializedName("Sym")
	@Expose
	private String sym;
	/**
	 * Starts empty, so a missing Result key gives an empty list instead of null.
	 */
	@SerializedName("Result")
	@Expose
	private List<String> result = new ArrayList<>();

	public String getSym() {
		return sym;
	}

	public List<String> getResult() {
		return result;
	}
}
