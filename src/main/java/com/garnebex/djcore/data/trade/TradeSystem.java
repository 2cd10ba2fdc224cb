/*
 * Maps order-system ID strings to constants and groups related systems through two predicates.
 * fromId scans all values and falls back to NONE when no ID matches.
 */
package com.garnebex.djcore.data.trade;

//下單系統
public enum TradeSystem {
    NONE("NONE"),
    /** 現貨跟權證(XQ) */
    XQ(""),
    /** 現貨跟權證(MDJ) */
    MDJ("MDJ"),
    /** 複委託系統(SYSTRADE) */
    SYSTRADE("SYSTRADE"),
    /** 複委託系統(SYSCAMPUS) */
    SYSCAMPUS("SYSCAMPUS"),
    CTS("CTS"),
    SINO("SINOAP"),
    PSCAP("PSCAP"),
    KGIAP("KGIAP"),
    TISC("TISC"),
    ;

    public static boolean isXqOrMdj(String v) { //是否為原生或MDJ
        return XQ.matchesId(v) || MDJ.matchesId(v) ;
    }

    public static boolean isSystemTrade(String v) { //是否為複委託系統
        return SYSTRADE.matchesId(v) || SYSCAMPUS.matchesId(v) ;
    }

    private String m_sID;
    TradeSystem(String sID) {
        m_sID = sID;
    }

    /** 下單分析的系統代號 */
    public String getSID() { return m_sID; }

    public boolean matchesId(String sID) {
        return m_sID.equals(sID);
    }

    /**
     * Scans in declaration order and compares with equals, so a null ID returns NONE instead of
     * throwing, and matchesId(null) likewise returns false.
     */
    public static TradeSystem fromId(String sID) {
        for (TradeSystem v : values()) {
            if (v.m_sID.equals(sID)) return v;
        }
        return NONE;
    }
}
