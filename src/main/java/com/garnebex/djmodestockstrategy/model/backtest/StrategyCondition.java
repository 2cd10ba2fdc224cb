/*
 * Gson model for a backtest's conditions: a start and end date, a list of entrance ids, and the
 * buy/sell, exit-hold, take-profit and stop-loss settings, all held as strings. The dates and
 * entrance ids can only be written here, while the four trade settings have both getters and
 * setters.
 */
package com.garnebex.djmodestockstrategy.model.backtest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StrategyCondition {

	@SerializedName("StartDate")
	@Expose
	private String startDate;
	@SerializedName("EndDate")
	@Expose
	private String endDate;
	/**
	 * Starts as an empty list, so a fresh object serializes EntranceIds as [] instead of omitting
	 * the key.
	 */
	@SerializedName("EntranceIds")
	@Expose
	private List<String> entranceIds = new ArrayList<>();
	@SerializedName("BuySellType")
	@Expose
	private String buySellType;
	@SerializedName("ExitHold")
	@Expose
	private String exitHold;
	@SerializedName("TakeProfit")
	@Expose
	private String takeProfit;
	@SerializedName("StopLoss")
	@Expose
	private String stopLoss;

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Stores the given reference without copying it. Passing null removes the key from Gson's
	 * default output.
	 */
	public void setEntranceIds(List<String> entranceIds) {
		this.entranceIds = entranceIds;
	}

	public String getBuySellType() {
		return buySellType;
	}

	public void setBuySellType(String buySellType) {
		this.buySellType = buySellType;
	}

	public String getExitHold() {
		return exitHold;
	}

	public void setExitHold(String exitHold) {
		this.exitHold = exitHold;
	}

	public String getTakeProfit() {
		return takeProfit;
	}

	public void setTakeProfit(String takeProfit) {
		this.takeProfit = takeProfit;
	}

	public String getStopLoss() {
		return stopLoss;
	}

	public void setStopLoss(String stopLoss) {
		this.stopLoss = stopLoss;
	}
}
