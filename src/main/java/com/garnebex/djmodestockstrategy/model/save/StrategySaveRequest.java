/*
 * Gson request body for saving a set of strategies: a name, a description and a list of strategy
 * strings. All three fields are set only through setters.
 */
package com.garnebex.djmodestockstrategy.model.save;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StrategySaveRequest {

	@SerializedName("Name")
	@Expose
	private String name;
	@SerializedName("Desc")
	@Expose
	private String desc;
	/**
	 * Defaults to an empty list, so an unset list is sent as []. setStrategyList stores the given
	 * reference without copying it.
	 */
	@SerializedName("StrategyList")
	@Expose
	private List<String> strategyList = new ArrayList<>();

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setStrategyList(List<String> strategyList) {
		this.strategyList = strategyList;
	}
}
