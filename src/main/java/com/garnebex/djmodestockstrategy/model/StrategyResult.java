/*
 * Wraps the Result payload of strategy data: expiry and response time strings plus the strategy
 * list, which is null when the JSON lacks it; StrategyIndex checks for that case.
 */
package com.garnebex.djmodestockstrategy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StrategyResult {

    @Expose
    @SerializedName("ExpireTime")
    private String expireTime;
    @Expose
    @SerializedName("Time")
    private String time;
    @Expose
    @SerializedName("Strategy")
    private List<Strategy> strategy;

    public String getExpireTime() {
        return expireTime;
    }

    public List<Strategy> getStrategy() {
        return strategy;
    }
}
