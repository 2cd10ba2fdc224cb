/*
 * Maps each chart indicator to a numeric mid code, a kind (None, Data or Index) and a K-line flag.
 * A static SparseArray is built once from values(), and fromMid uses it to turn a received code
 * back into its constant. Unknown codes fall back to MID_None. The predicates only read the three
 * constructor fields, so every property of a constant is fixed where it is declared.
 */
package app.chart2;

import android.util.SparseArray;

/**
 * 指標編號
 *
 */
public enum IndicatorType
{
    /**
     * Code 0 is also the result fromMid gives for any unknown code, and isValid is false only for
     * this constant.
     */
    MID_None(0, IndicatorKind.None, false),
    /**
     * Only the twelve entries from MID_DayData to MID_60MinData pass true for isKLine; every other
     * Data entry, such as MID_OpenInterest, passes false.
     */
    MID_DayData(1, IndicatorKind.Data, true),
    MID_WeekData(2, IndicatorKind.Data, true),
    MID_MonthData(3, IndicatorKind.Data, true),
    MID_AdjDayData(4, IndicatorKind.Data, true),
    MID_AdjWeekData(5, IndicatorKind.Data, true),
    MID_AdjMonthData(6, IndicatorKind.Data, true),
    MID_1MinData(7, IndicatorKind.Data, true),
    MID_5MinData(8, IndicatorKind.Data, true),
    MID_10MinData(9, IndicatorKind.Data, true),
    MID_15MinData(10, IndicatorKind.Data, true),
    MID_30MinData(11, IndicatorKind.Data, true),
    MID_60MinData(12, IndicatorKind.Data, true),
    MID_MA(101, IndicatorKind.Index, false),
    MID_Aligator(102, IndicatorKind.Index, false),
    MID_CDP(103, IndicatorKind.Index, false),
    MID_MATrack(104, IndicatorKind.Index, false),
    MID_BBand(105, IndicatorKind.Index, false),
    MID_SAR(106, IndicatorKind.Index, false),
    MID_Volume(201, IndicatorKind.Index, false),
    MID_CCI(202, IndicatorKind.Index, false),
    MID_DMI(203, IndicatorKind.Index, false),
    MID_KD(204, IndicatorKind.Index, false),
    MID_KDJ(205, IndicatorKind.Index, false),
    MID_MACD(206, IndicatorKind.Index, false),
    MID_RSI(207, IndicatorKind.Index, false),
    MID_FastKD(208, IndicatorKind.Index, false),
    MID_Psyche(209, IndicatorKind.Index, false),
    MID_William(210, IndicatorKind.Index, false),
    MID_Bias(211, IndicatorKind.Index, false),
    MID_OpenInterest(212, IndicatorKind.Data, false),
    MID_Value(213, IndicatorKind.Data, false),
    MID_Finance(214, IndicatorKind.Data, false),
    MID_Margin(215, IndicatorKind.Data, false),
    MID_MFRatio(216, IndicatorKind.Data, false),
    MID_DayReversal(217, IndicatorKind.Data, false),
    MID_FinancingUsage(218, IndicatorKind.Data, false),
    MID_Foreign(219, IndicatorKind.Data, false),
    MID_Trust(220, IndicatorKind.Data, false),
    MID_Dealers(221, IndicatorKind.Data, false),
    MID_LegalPerson(222, IndicatorKind.Data, false),

    MID_ForeignRatio(223, IndicatorKind.Data, false),
    MID_TrustRatio(224, IndicatorKind.Data, false),
    MID_DealersRatio(225, IndicatorKind.Data, false),
    MID_LegalPersonRatio(226, IndicatorKind.Data, false),

    /**
     * Codes do not follow declaration order: MID_OBV takes 234 here, while 227 to 233 are declared
     * later. So ordinal() does not match the code, and fromMid is the lookup by code.
     */
    MID_OBV(234, IndicatorKind.Index, false),
    MID_MTM(227, IndicatorKind.Index, false),
    MID_RC(228, IndicatorKind.Index, false),
    MID_ADI(229, IndicatorKind.Index, false),
    MID_AR(230, IndicatorKind.Index, false),
    MID_BR(231, IndicatorKind.Index, false),
    MID_VR(235, IndicatorKind.Index, false),
    MID_EMV(236, IndicatorKind.Index, false),
    MID_NVI(237, IndicatorKind.Index, false),
    MID_PVI(238, IndicatorKind.Index, false),
    MID_VAOsc(239, IndicatorKind.Index, false),
    MID_BBandWidth(232, IndicatorKind.Index, false),
    MID_PercentB(233, IndicatorKind.Index, false),
    MID_Top3CorporationSize(241, IndicatorKind.Data,false),
    MID_Top3CorporationOI(242, IndicatorKind.Data,false),
    // 籌碼分析
    MID_BranchesOfTrading(245, IndicatorKind.Data, false),
    MID_DistriIndex(247, IndicatorKind.Data, false),
    MID_ShareHoldingMajor(243, IndicatorKind.Data,false),
    MID_ShareHoldingRetail(244, IndicatorKind.Data,false),
    MID_LargeTrans(246, IndicatorKind.Data,false),
    MID_OBBSAmount(248, IndicatorKind.Data, false),
    MID_MonthlyIncome(240, IndicatorKind.Data,false),
    MID_StockDayTrade(249, IndicatorKind.Data,false),
    MID_BearishUse(250, IndicatorKind.Data,false),
    MID_SUBCHART_LAST(251, IndicatorKind.Data,false); // 最後一個

    /**
     * Keyed by mid. If two constants shared a code, put would keep only the one declared later, so
     * every code must stay unique for fromMid to reach each constant.
     */
    static SparseArray<IndicatorType> hmMap = new SparseArray<>();

    /**
     * Enum constants are initialised before the other static members, so values() is complete when
     * this block fills the map.
     */
    static
    {
        for (IndicatorType type : values()) {
            hmMap.put(type.getMid(), type);
        }
    }

    /**
     * Example: fromMid(207) returns MID_RSI. For fromMid(300), get finds no entry and returns
     * null, so MID_None is returned and callers never receive null.
     */
    public static IndicatorType fromMid(int mid) {
        IndicatorType result = hmMap.get(mid);
        if (result == null) {
            return MID_None;
        } else {
            return result;
        }
    }

    private int m_mid;
    private IndicatorKind m_type;
    private boolean m_bIsKLine;

    private IndicatorType(int mid, IndicatorKind type, boolean isKLine)
    {
        m_mid = mid;
        m_type = type;
        m_bIsKLine = isKLine;
    }

    public int getMid() {
        return m_mid;
    }

    public boolean isValid() {
        return this != MID_None;
    }

    public boolean isDataType() {
        return m_type == IndicatorKind.Data;
    }

    public boolean isIndexType() {
        return m_type == IndicatorKind.Index;
    }

    public boolean isKLine() {
        return m_bIsKLine;
    }
}
