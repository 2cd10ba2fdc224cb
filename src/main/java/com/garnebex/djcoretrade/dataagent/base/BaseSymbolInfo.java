/*
 * Holds a fixed description of one tradable symbol (ids, name, type, subtype, state and exchange)
 * behind the SymbolInfo interface. The constructors differ in how much they derive. Some normalize
 * the display id and fall back to it for a blank name. Each one looks the exchange up from the
 * symbol id when no exchange id is given, and the first always does.
 */
package com.garnebex.djcoretrade.dataagent.base;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolId;

public class BaseSymbolInfo implements SymbolInfo {

    protected String mSymbolID;
    protected String mSymbolName;
    protected int mST;                //商品類型
    protected int mSST;               //商品二級分類
    protected int mState = 0;         //商品狀態
    protected int mExchID = 0;        //商品市場別
    protected String mDispSymbolID;   //顯示代號

    /**
     * The display id is the normalized base id, and a null or empty name falls back to that same
     * normalized id. The state stays 0 and the exchange is always parsed from the symbol id.
     */
    public BaseSymbolInfo(String symbolID, String Name, int ST, int SST) {
        mSymbolID = symbolID;
        mDispSymbolID = SymbolId.normalizeBaseId(symbolID);
        if (!DjHelper.isNullOrEmpty(Name))
            mSymbolName = Name;
        else
            mSymbolName = SymbolId.normalizeBaseId(symbolID);
        mST = ST;
        mSST = SST;

        mExchID = SymbolId.parseExchange(symbolID, false).getID();
    }

    /**
     * Unlike the other constructors, this one uses the raw symbol id as the display id and stores
     * the name as given, even when it is empty. An exchange id of 0 means the exchange is parsed
     * from the symbol id.
     */
    public BaseSymbolInfo(String symbolID, String Name, int ST, int SST, int exchID) {
        mSymbolID = symbolID;
        mDispSymbolID = symbolID;
        mSymbolName = Name;
        mST = ST;
        mSST = SST;
        mState = 0;
        mExchID = exchID;

        if (exchID == 0)
            mExchID = SymbolId.parseExchange(symbolID, false).getID();
    }

    /**
     * Uses the same normalizing and name fallback as the four-argument form, but takes an explicit
     * state. For example, name "" with exchID 0 gives the name normalizeBaseId(symbolID) and the
     * parsed exchange.
     */
    public BaseSymbolInfo(String symbolID, String Name, int ST, int SST, int state, int exchID) {
        mSymbolID = symbolID;
        mDispSymbolID = SymbolId.normalizeBaseId(symbolID);
        if (!DjHelper.isNullOrEmpty(Name))
            mSymbolName = Name;
        else
            mSymbolName = SymbolId.normalizeBaseId(symbolID);
        mST = ST;
        mSST = SST;
        mState = state;
        mExchID = exchID;

        if (exchID == 0)
            mExchID = SymbolId.parseExchange(symbolID, false).getID();
    }

    public BaseSymbolInfo(String symbolID, String dispSymbolID, String Name, int ST, int SST, int state, int exchID) {
        mSymbolID = symbolID;
        mDispSymbolID = dispSymbolID;
        mSymbolName = Name;
        mST = ST;
        mSST = SST;
        mState = state;
        mExchID = exchID;

        // Only this constructor guards the lookup: an empty symbol id or a null Exchange leaves
        // the exchange id at 0.
        if (exchID == 0 && !DjHelper.isNullOrEmpty(symbolID)) {
            Exchange tmp = SymbolId.parseExchange(symbolID, false);
            if (tmp != null)
                mExchID = tmp.getID();
        }
    }

    @Override
    public String toString() {
        // The display id is not part of this text.
        return "BaseSymbolInfo{" +
                "ID='" + mSymbolID + '\'' +
                ", Name='" + mSymbolName + '\'' +
                ", ST=" + mST +
                ", SST=" + mSST +
                ", STATE=" + mState +
                ", EXCHID=" + mExchID +
                '}';
    }

    @Override
    public int getTradingState() {
        return mState;
    }

    @Override
    public String getSymbolId() {
        return mSymbolID;
    }

    @Override
    public String getSymbolName() {
        return mSymbolName;
    }

    @Override
    public int getMarketType() {
        return mST;
    }

    @Override
    public int getSubType() {
        return mSST;
    }

    @Override
    public int getExchangeID() {
        return mExchID;
    }

    @Override
    public String getDisplaySymbolId() {
        return mDispSymbolID;
    }

    @Override
    public StockDetail getDetail() {
        return null;
    }
}
