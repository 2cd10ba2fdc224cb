/*
 * Gson request body wrapping a list of StrategyListItem entries under the StrategyList key.
 */
package com.garnebex.djmodestockstrategy.model.strategylist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StrategyListRequest {
	@SerializedName("StrategyList")
	@Expose
	private List<StrategyListItem> strategyList = new ArrayList<>();

	public void setStrategyList(List<StrategyListItem> strategyList) {
		this.strategyList = strategyList;
	}
}
