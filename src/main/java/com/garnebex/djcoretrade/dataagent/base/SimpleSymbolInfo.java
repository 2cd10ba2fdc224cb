/*
 * A minimal SymbolInfo built from the display id, symbol id and name alone. Type, subtype and
 * exchange stay 0 and state stays -1, unlike BaseSymbolInfo, whose state defaults to 0.
 */
package com.garnebex.djcoretrade.dataagent.base;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;

public class SimpleSymbolInfo implements SymbolInfo {

    protected String m_dispSymbolID;
    protected String m_symbolID;
    protected String m_symbolName;
    protected int m_st = 0;        //商品類型
    protected int m_sst = 0;   //商品二級分類
    protected int m_state = -1; //商品狀態
    protected int m_exchID = 0; //商品市場別

    /**
     * Values are stored as given with no normalizing or fallback, so a null name is returned as
     * null.
     */
    public SimpleSymbolInfo(String dispSymbolID, String symbolId, String symbolName) {
        m_dispSymbolID = dispSymbolID;
        m_symbolID = symbolId;
        m_symbolName = symbolName;
    }

    @Override
    public int getTradingState() {
        return m_state;
    }

    @Override
    public String getSymbolId() {
        return m_symbolID;
    }

    @Override
    public String getSymbolName() {
        return m_symbolName;
    }

    @Override
    public int getMarketType() {
        return m_st;
    }

    @Override
    public int getSubType() {
        return m_sst;
    }

    @Override
    public int getExchangeID() {
        return m_exchID;
    }

    @Override
    public String getDisplaySymbolId() {
        return m_dispSymbolID;
    }

    /**
     * No detail is attached, so callers get null.
     */
    @Override
    public StockDetail getDetail() {
        return null;
    }
}
