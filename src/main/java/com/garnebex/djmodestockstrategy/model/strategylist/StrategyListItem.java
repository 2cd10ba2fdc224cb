/*
 * Gson model for one strategy entry with ID and Date keys. It is filled through setters and sent
 * inside StrategyListRequest.
 */
package com.garnebex.djmodestockstrategy.model.strategylist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StrategyListItem {
	@SerializedName("ID")
	@Expose
	private String iD;
	@SerializedName("Date")
	@Expose
	private String date;

	/**
	 * Writes the field that is serialized under the ID key.
	 */
	public void setStrategyId(String iD) {
		this.iD = iD;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
