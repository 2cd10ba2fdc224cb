/*
 * Lists the indicator mids, each with a numeric code, an IndicatorKind and a K-line flag. A
 * SparseArray, filled once at class initialization, resolves a numeric code back to its constant.
 * Unknown codes fall back to MID_None, which isKnown reports as false.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator;

import android.util.SparseArray;

public enum IndicatorMid {
    MID_None                                    (0,IndicatorKind.None,false),
    MID_AVG                                     (501,IndicatorKind.Index,false),
	MID_CDP                                     (502,IndicatorKind.Index,false),
    MID_RefProduct                              (503,IndicatorKind.Index,false),
    MID_AccuBAMatchSizeDiff                     (601,IndicatorKind.Index,false),
    MID_BADiff                                  (602,IndicatorKind.Index,false),
    MID_BASizeDiff                              (603,IndicatorKind.Index,false),
    MID_BidMatchDiff                            (604,IndicatorKind.Index,false),
    MID_AccuBTATSize                            (605,IndicatorKind.Index,false),
    MID_BTATSize                                (606,IndicatorKind.Index,false),
    MID_BigAccBuySellOver                       (607,IndicatorKind.Index,false),
    MID_RetailAccBuySellOver                    (608,IndicatorKind.Index,false),
    MID_BigBuySellOver                          (609,IndicatorKind.Index,false),
    MID_WholeOddDiff                            (610,IndicatorKind.Index,false),
    ;

    private int m_mid;
    private IndicatorKind m_type;
    private boolean m_bIsKLine;

    /**
     * Declared above the static block, so it already exists when the block fills it; the enum
     * constants are built before both.
     */
    static SparseArray<IndicatorMid> hmMap = new SparseArray<>();

    /**
     * Unlisted codes resolve to MID_None: fromMid(999) gives MID_None, while fromMid(602) gives
     * MID_BADiff.
     */
    public static IndicatorMid fromMid(int _mid) {
        IndicatorMid target = hmMap.get(_mid);
        return (target == null) ? MID_None : target;
    }

    static {
        IndicatorMid[] values = IndicatorMid.values();
        // Each code becomes a key, so if two constants shared a code, the later one in declaration
        // order would win.
        for(IndicatorMid v : values) {
            hmMap.put(v.getMid(), v);
        }
    }

    IndicatorMid(final int mid, IndicatorKind type, boolean bIsKLine) {
        m_mid = mid;
        m_type = type;
        m_bIsKLine = bIsKLine;
    }

    public int getMid() {
        return m_mid;
    }

    public boolean isKnown() {
        return this != MID_None;
    }

    /**
     * None of the listed constants has kind Data, so this returns false for each of them.
     */
    public boolean isData() {
        return m_type == IndicatorKind.Data;
    }

    public boolean isIndex() {
        return m_type == IndicatorKind.Index;
    }
}
