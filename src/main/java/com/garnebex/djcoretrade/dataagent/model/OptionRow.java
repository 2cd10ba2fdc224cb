/*
 * Pairs a strike price with its call and put symbol infos, converted from an OptionPairRow.
 */
package com.garnebex.djcoretrade.dataagent.model;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.option.OptionPairRow;
import com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo;

public class OptionRow {

    /**
     * A shared instance whose strike, call and put are all null.
     */
    public static final OptionRow Empty = new OptionRow();

    private static final int POS_ROW_KEY = 0;
    private static final int POS_CALL_NAME = 1;
    private static final int POS_CALL_ID = 2;
    private static final int POS_CALL_ST = 3; // 商品類型。
    private static final int POS_CALL_SST = 4; // 商品二級分類。
    private static final int POS_CALL_STATE = 5;

    private static final int POS_PUT_NAME = 6;
    private static final int POS_PUT_ID = 7;
    private static final int POS_PUT_ST = 8; // 商品類型。
    private static final int POS_PUT_SST = 9; // 商品二級分類。
    private static final int POS_OUT_STATE = 10;
    private static final int POS_STRIKEPRICE = 11; // 履約價

    private String m_strikePrice; // 履約價
    private BaseSymbolInfo m_call;
    private BaseSymbolInfo m_put;

    public String getStrikePrice() {
        return m_strikePrice;
    }

    public SymbolInfo getCall() {
        return m_call;
    }

    public SymbolInfo getPut() {
        return m_put;
    }

    @Override
    public String toString() {
        // The label reads OptionRowItem rather than the class name.
        return "OptionRowItem{" + "strikePrice='" + m_strikePrice + '\'' + ", call=" + m_call + ", put=" + m_put + '}';
    }

    /**
     * Builds a fresh row on each call; a null source gives a row whose values are all null, like
     * Empty but a separate instance. Each side uses the four-argument BaseSymbolInfo constructor,
     * so a blank display name falls back to the normalized symbol id, the state is 0 and the
     * exchange is parsed from the id.
     */
    public static OptionRow fromTradeRow(OptionPairRow row) {
        OptionRow optionRow = new OptionRow();
        if (row != null) {
            optionRow.m_strikePrice = row.getStrikePrice();
            optionRow.m_call = new BaseSymbolInfo(row.getCallSymbolID(), row.getCallDisplayName(), row.getCallST(), row.getCallSST());
            optionRow.m_put = new BaseSymbolInfo(row.getPutSymbolID(), row.getPutDisplayName(), row.getPutST(), row.getPutSST());
        }
        return optionRow;
    }
}
