/*
 * Holds the per-order inputs that the quantity checkers read: two product types, the symbol data
 * string, stock detail, quantity limit item and lot size string. The checkers read these fields on
 * each default-limit and lot-size lookup, so a setter's change applies to the next call without a
 * refresh. After clear, both checkers fall back to an upper limit of '499' and a lower limit of
 * '1'.
 */
package com.garnebex.djcoretrade.i.c.a.datacenter;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.data.order.ProductType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTradeOrderQtyRuleDataCenter implements TradeOrderQtyRuleDataCenter {
    protected final Logger logger = LoggerFactory.getLogger(DefaultTradeOrderQtyRuleDataCenter.class);
    protected com.garnebex.djcore.data.trade.ProductType mTradeType;
    protected ProductType mCurrentTT;
    /**
     * LotOrderQtyChecker and UplimitOrderQtyChecker only test this for null, as the gate for using
     * the limit item and lot size.
     */
    protected String mSymbolData;

    /**
     * Passed to getDefaultUplimitQty, where its sub info chooses the futures and options limit.
     */
    protected StockDetail mSymbolInfo;
    /**
     * Source of the min, and for UplimitOrderQtyChecker the max, once symbol data is set.
     */
    protected QtyItem mQtyLimitItem;
    /**
     * Kept as text; getLotSizeValue parses it, and LotOrderQtyChecker derives its default max from
     * it.
     */
    protected String mLotSize;

    public DefaultTradeOrderQtyRuleDataCenter() {

    }

    @Override
    public void setTradeType(com.garnebex.djcore.data.trade.ProductType tradeType) {
        mTradeType = tradeType;
    }

    @Override
    public com.garnebex.djcore.data.trade.ProductType getTradeType() {
        return mTradeType;
    }

    @Override
    public void setCurrentTT(ProductType currentTT) {
        mCurrentTT = currentTT;
    }

    @Override
    public ProductType getCurrentTT() {
        return mCurrentTT;
    }

    @Override
    public void setSymbolData(String data) {
        mSymbolData = data;
    }

    @Override
    public String getSymbolData() {
        return mSymbolData;
    }

    @Override
    public void setSymbolInfo(StockDetail symbolInfo) {
        mSymbolInfo = symbolInfo;
    }

    @Override
    public StockDetail getSymbolInfo() {
        return mSymbolInfo;
    }

    @Override
    public void setQtyLimitItem(QtyItem qtyLimitItem) {
        mQtyLimitItem = qtyLimitItem;
    }

    @Override
    public QtyItem getQtyLimitItem() {
        return mQtyLimitItem;
    }

    @Override
    public void setLotSize(String lotSize) {
        mLotSize = lotSize;
    }

    @Override
    public String getLotSize() {
        return mLotSize;
    }

    /**
     * Resets every field to null.
     */
    @Override
    public void clear() {
        mTradeType = null;
        mCurrentTT = null;
        mSymbolData = null;
        mSymbolInfo = null;
        mQtyLimitItem = null;
        mLotSize = null;
    }

    @Override
    public String toString() {
        return "TradeOrderQtyRuleDataCenter{" +
                "mTradeType=" + mTradeType +
                ", mCurrentTT=" + mCurrentTT +
                ", mSymbolData='" + mSymbolData + '\'' +
                ", mSymbolInfo=" + mSymbolInfo +
                ", mQtyLimitItem=" + mQtyLimitItem +
                ", mLotSize='" + mLotSize + '\'' +
                '}';
    }
}
