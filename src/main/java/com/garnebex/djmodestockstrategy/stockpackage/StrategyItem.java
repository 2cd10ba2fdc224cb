/*
 * Links a package to one strategy by ID, with an update day stored as an integer, a group type, an
 * optional attached Strategy and a repeat flag set by callers. Its date check feeds
 * StockPackage.isOutdated, and copyDeep makes the attached Strategy independent in package copies.
 */
package com.garnebex.djmodestockstrategy.stockpackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djmodestockstrategy.model.Strategy;

import java.util.Date;

public class StrategyItem implements Cloneable {

    @SerializedName("ID")
    @Expose
    private String iD;
    /**
     * Integer holding a compact date; isUpdatedAfter turns it back into text to parse it.
     */
    @SerializedName("UpdateTime")
    @Expose
    private int updateTime;
    @SerializedName("GroupType")
    @Expose
    private int groupType;

    private Strategy oriStrategy;

    private boolean mIsRepeat;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyDeep();
    }

    public boolean isRepeat() {
        return mIsRepeat;
    }

    public void setRepeat(boolean repeat) {
        mIsRepeat = repeat;
    }

    public Strategy getOriStrategy() {
        return oriStrategy;
    }

    public void setOriStrategy(Strategy oriStrategy) {
        this.oriStrategy = oriStrategy;
    }

    public String getId() {
        return iD;
    }

    public void setId(String iD) {
        this.iD = iD;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    /**
     * Both values are parsed with DateUtils.parseCompactDate, and the result is false if either
     * parse gives null. It is true only when the given day is strictly after the update day, so
     * the same day gives false.
     */
    public boolean isUpdatedAfter(String intradayStartTime) {
        Date intradayDay = DateUtils.parseCompactDate(intradayStartTime);
        Date updateDay = DateUtils.parseCompactDate(Integer.toString(getUpdateTime()));

        if (intradayDay == null || updateDay == null) {
            return false;
        }

        return intradayDay.after(updateDay);
    }

    /**
     * An attached Strategy is deep-copied, and a null one stays null.
     */
    public StrategyItem copyDeep() throws CloneNotSupportedException {
        StrategyItem newInfo = (StrategyItem) super.clone();
        if (null != getOriStrategy()) {
            newInfo.setOriStrategy(getOriStrategy().copyDeep());
        }
        return newInfo;
    }
}
