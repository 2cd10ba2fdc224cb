/*
 * Lists chart technical indicators, each with a value string, used as its text through toString,
 * and a unique int id. getMid, getModelId and getId all return that id. fromMid resolves an id
 * through a SparseArray built once from all constants and falls back to None when the id is
 * unknown. The ids group by range: 101 to 106 for price overlays, 201 to 239 for the remaining
 * indicators including the chip data, and 240 to 250 for the basic data. Declaration order does
 * not follow id order; OBV has 234 but comes before MTM at 227.
 */
package com.garnebex.djcore.data.model;

import android.util.SparseArray;

import java.util.HashMap;

public enum TechnicalIndicator {
    /**
     * Group and None use ids -2 and -1 with empty text, outside every positive id range.
     */
    Group("", -2),
    None("", -1),


    MA("MA",101),
    Aligator("Aligator",102),
    CDP("CDP",103),
    MAChannel("MAChannel",104),
    BBand("BBand",105),
    SAR("SAR",106),

    Volume("Volume",201),
    CCI("CCI",202),
    DMI("DMI",203),
    KD("KD",204),
    KDJ("KDJ",205),
    MACD("MACD",206),
    RSI("RSI",207),
    FastKD("FastKD",208),
    Psy("PSY",209),
    William("William",210),
    Bias("Bias",211),
    OI("OI", 212),
    Value("Value",213),

    /*---------籌碼面技術指標--------*/
    MarginLong("融資",214),                        //融資
    MarginShort("融劵",215),               //融劵
    MarginSLRatio("劵資比",216),           //劵資比
    MarginDayTrade("當日沖銷",217),   //當日沖銷
    MarginLongRatio("融資使用率",218),                        //融資使用率
    ForeignInstitute("外資",219),               //外資
    DomesticInstitute("投信",220),              //投信
    Dealer("自營商",221),                       //自營商
    Institution("法人",222),                    //法人
    ForeignInstituteRatio("外資比例",223),     //外資比例
    DomesticInstituteRatio("投信比例",224),    //投信比例
    DealerRatio("自營商比例",225),             //自營商比例
    InstitutionRatio("法人比例",226),          //法人比例

    /*---------新增技術指標--------*/
    OBV("OBV", 234),
    MTM("MTM", 227),
    RC("RC", 228),
    ADI("A/DI",229),
    AR("AR", 230),
    BR("BR", 231),
    VR("VR", 235),
    EMV("EMV", 236),
    NVI("NVI", 237),
    PVI("PVI", 238),
    VAOsc("VAOsc", 239),
    BBandWidth("BBandWidth", 232),
    PercentB("PercentB", 233),

    /*---------基本資料--------*/
    Top3CorporationSize("Top3CorporationSize",241),         //三大法人買賣超-股數
    Top3CorporationOI("Top3CorporationOI",242),
    BranchesOfTrading("BranchesOfTrading",245),             //特定券商分點
    DistriIndex("DistriIndex",247),                         //籌碼集散指數
    ShareHoldingMajor("ShareHoldingMajor",243),             //股權結構-大戶
    ShareHoldingRetail("ShareHoldingRetail",244),           //股權結構-散戶
    LargeTrans("LargeTrans",246),                           //鉅額交易
    OBBSAmount("OBBSAmount",248),                           //委買委賣張數
    MonthlyIncome("MonthlyIncome",240),                     //月營收
    StockDayTrade("StockDayTrade",249),                     //現股當沖
    BearishUse("融券使用率", 250),                          //融券使用率

    ;


    /**
     * Text for display; for the chip indicators it is a Chinese label, and ADI shows "A/DI".
     */
    protected String m_value;

    /**
     * Unique across all constants, so the SparseArray keeps one entry per id.
     */
    protected int m_mid;


    TechnicalIndicator(String value, int mid) {
        m_value = value;
        m_mid = mid;
    }



    public String getValue()
    {
        return m_value;
    }

    public int getMid()
    {
        return m_mid;
    }

    /**
     * Same value as getMid and getId.
     */
    public int getModelId() {
        return getMid();
    }

    public int getId() {
        return getMid();
    }



    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Example: fromMid(206) gives MACD, and fromMid(999) gives None.
     */
    public static TechnicalIndicator fromMid(int mid) {
        return s_valueMap.get(mid);
    }

    /**
     * Map tool
     */
    static private class ValueMap
    {
        protected HashMap<String, TechnicalIndicator> m_map = new HashMap<String, TechnicalIndicator>();
        protected SparseArray<TechnicalIndicator> m_mapMid = new SparseArray<TechnicalIndicator>();

        ValueMap() {
            for(TechnicalIndicator tech : TechnicalIndicator.values()) {
                // Keys are uppercased, so "PSY" is the key for Psy.
                m_map.put(tech.getValue().toUpperCase(), tech);
                m_mapMid.put(tech.m_mid, tech);
            }
        }

        TechnicalIndicator get(int mid) {
            TechnicalIndicator tech = m_mapMid.get(mid);
            // An unknown id maps to None rather than null.
            return tech == null ? TechnicalIndicator.None : tech;
        }
    }
    static private ValueMap s_valueMap = new ValueMap();
}
