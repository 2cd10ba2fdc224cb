/*
 * Lists tick-chart indicators, each with a text value, an int id, a permission flag, a flag for
 * showing the curve after the last minute tick, and the UsedDataType it draws on. fromMid resolves
 * an id through a SparseArray built from all constants and returns None for unknown ids. Ids are
 * unique: 501 to 503 for the base indicators and 601 to 610 for the tick indicators. Only
 * WholeOddDiff uses Tick62 and only RefProduct uses RefProduct; the rest use Tick55 or None.
 */
package com.garnebex.djcore.data.model;

import android.util.SparseArray;

import java.util.HashMap;

public enum TickIndicator {
    Group("", -2, false, true, UsedDataType.None),
    None("", -1, false, true, UsedDataType.None),

    /**
     * The constant arguments are ordered as permission flag, then the show-after-close flag, so
     * Avg needs no permission check and cannot be shown after the last minute tick.
     */
    Avg("Avg",501 ,false, false, UsedDataType.Tick55),
    CDP("CDP",502, false, true, UsedDataType.Tick55),
    RefProduct("RefProduct",503, false, true, UsedDataType.RefProduct),

    /*-----TICK指標-----*/
    AccuBAMatchSizeDiff("AccuBAMatchSizeDiff",601 ,false ,false, UsedDataType.Tick55),
    BADiff("BADiff",602, false, true, UsedDataType.Tick55),
    BASizeDiff("BASizeDiff",603, false, true, UsedDataType.Tick55),
    BidMatchDiff("BidMatchDiff",604, false, true, UsedDataType.Tick55),
    AccuBTATSize("AccuBTATSize",605, false, false, UsedDataType.Tick55),
    BTATSize("BTATSize",606, false, false, UsedDataType.Tick55),
    /**
     * The big-account and retail buy-sell-over indicators are the only ones that need a permission
     * check, and none of them shows after close.
     */
    BigAccBuySellOver("BigAccBuySellOver",607, true, false, UsedDataType.Tick55),
    RetailAccBuySellOver("RetailAccBuySellOver",608, true, false, UsedDataType.Tick55),
    BigBuySellOver("BigBuySellOver",609, true, false, UsedDataType.Tick55),
    /*-----盤中零股TICK指標-----*/
    WholeOddDiff("WholeOddDiff",610, false, true, UsedDataType.Tick62),
    ;


    protected String m_value;

    protected int m_mid;

    protected boolean m_CanShowIndicatorAfterLastMinTick = true;   //收盤後是否能顯示指標曲線

    protected boolean mbNeedPermissionCheck = false; //是否須檢查權限
    protected UsedDataType m_usedDataType = UsedDataType.None;



    /**
     * The boolean argument order differs from the field order: isNeedPermission comes before
     * canShowIndicatorAfterLastMinTick.
     */
    TickIndicator(String value, int mid, boolean isNeedPermission, boolean canShowIndicatorAfterLastMinTick, UsedDataType usedDataType) {
        m_value = value;
        m_mid = mid;
        mbNeedPermissionCheck = isNeedPermission;
        m_CanShowIndicatorAfterLastMinTick = canShowIndicatorAfterLastMinTick;
        m_usedDataType = usedDataType;
    }



    public String getValue()
    {
        return m_value;
    }

    public int getMid()
    {
        return m_mid;
    }

    public boolean canShowAfterLastMinTick()
    {
        return m_CanShowIndicatorAfterLastMinTick;
    }

    public boolean needsPermissionCheck(){return mbNeedPermissionCheck;}

    public UsedDataType getUsedDataType()
    {
        return m_usedDataType;
    }


    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Example: fromMid(610) gives WholeOddDiff, and fromMid(700) gives None.
     */
    public static TickIndicator fromMid(int mid) {
        return s_valueMap.get(mid);
    }


    /**
     * Map tool
     */
    static private class ValueMap
    {
        protected HashMap<String, TickIndicator> m_map = new HashMap<String, TickIndicator>();
        protected SparseArray<TickIndicator> m_mapMid = new SparseArray<TickIndicator>();

        ValueMap() {
            for(TickIndicator tech : TickIndicator.values()) {
                m_map.put(tech.getValue().toUpperCase(), tech);
                m_mapMid.put(tech.m_mid, tech);
            }
        }

        TickIndicator get(int mid) {
            TickIndicator tech = m_mapMid.get(mid);
            // An unknown id maps to None rather than null.
            return tech == null ? TickIndicator.None : tech;
        }
    }
    static private ValueMap s_valueMap = new ValueMap();
}
