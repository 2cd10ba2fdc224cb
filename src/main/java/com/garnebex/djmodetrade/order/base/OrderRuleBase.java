/*
 * Abstract quantity-rule base that mirrors its trade settings into the static QtyRuleCenter and
 * asks it for a BaseOrderQtyChecker that fits the current broker, symbol type and trade type. The
 * setters for symbol info, trade type, lot size and quantity limits write into the shared center,
 * so instances sharing it read the same state, and clearCache empties it. Subclasses supply the
 * broker account and the quantity UI behaviour.
 */
package com.garnebex.djmodetrade.order.base;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.checker.BaseOrderQtyChecker;
import com.garnebex.djmodetrade.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class OrderRuleBase {

    private static final Logger logger = LoggerFactory.getLogger(OrderRuleBase.class);

	protected Context mContext;
    protected ProductType mSymbolType;

    protected com.garnebex.djcoretrade.data.order.ProductType mCurrentTT;
    protected StockDetail mSymbolInfo;
    protected String mLotSize;
    protected boolean isResetToDefault = false;
    protected boolean mIsEmgTTTypeNormal = true;

    public void setResetToDefault(boolean resetToDefault) {
        this.isResetToDefault = resetToDefault;
    }

    public void setSymbolInfo(StockDetail info) {
        this.mSymbolInfo = info;
        // QtyRuleCenter is static, so this replaces the symbol info seen by every other user of
        // the center.
        QtyRuleCenter.setSymbolInfo(info);
    }

    protected int getMaxQty(TradeAccount brokerInfo, boolean resetToDefault) {

        // The checker chosen for the current symbol and trade type computes the value and honours
        // resetToDefault.
        return getQtyRulePattern(brokerInfo).getTradeVolumeOrDefault(brokerInfo, mSymbolType, mCurrentTT, mIsEmgTTTypeNormal, resetToDefault, false);
    }

    public void setTradeType(com.garnebex.djcoretrade.data.order.ProductType tradeType, String queryCode) {
        logger.debug("TRACE_TT, setTradeType, tradeType={}", tradeType);
        setCurrentTT(tradeType);
    }

    public void setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
        logger.debug("TRACE_TT, setTradeType, tradeType={}", tradeType);
        this.mCurrentTT = tradeType;
        QtyRuleCenter.setTradeTypeCode(tradeType);
    }

    public abstract void setQtyEnabled (boolean enabled);
    public abstract void refreshQtyLimit();
    public abstract void updateQtyUI();
    public abstract void resetQty();


    protected abstract TradeAccount getBrokerInfo();

    public void setLotSize(String lotSize) {
        mLotSize = lotSize;
        QtyRuleCenter.setLotSize(lotSize);
    }

    public void setQtyLimitItem(QtyItem qtyLimitItem) {
        QtyRuleCenter.setQtyLimitItem(qtyLimitItem);
    }

    /**
     * Returns -1 when the stored lot size is not numeric.
     */
    public int getLotSize() {
        if (TradeUtil.isNumeric(mLotSize)) {
			return Integer.parseInt(mLotSize);
		}
		return -1;
    }

    public String getMinQtyText() {
        return getQtyRulePattern(getBrokerInfo()).getMaxQtyText();
    }

    public String getMaxQtyText() {
        return getQtyRulePattern(getBrokerInfo()).getMinQtyText();
    }

    protected BaseOrderQtyChecker getQtyRulePattern(TradeAccount brokerInfo) {
        logger.debug("TRACE_TT, getCurrentQtyRulePattern, mSymbolType={}, tmpTT={}", mSymbolType, mCurrentTT);
        // EmgStock always maps to STK_EMG, even if a trade type was set.
        com.garnebex.djcoretrade.data.order.ProductType tmpTT = mCurrentTT;
        if (mSymbolType == com.garnebex.djcore.data.trade.ProductType.EmgStock) {
            tmpTT = com.garnebex.djcoretrade.data.order.ProductType.STK_EMG;
        }

        // With no trade type set, one is derived from the symbol type: Future or FutureM gives
        // F_FUTURE, Option or OptionM gives F_OPTION, Oversea gives SUB_HK, and any other type
        // gives STK_NORMAL.
        if (tmpTT == null) {
            if (mSymbolType == com.garnebex.djcore.data.trade.ProductType.Future || mSymbolType == com.garnebex.djcore.data.trade.ProductType.FutureM) {
                tmpTT = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
            } else if (mSymbolType == com.garnebex.djcore.data.trade.ProductType.Option || mSymbolType == com.garnebex.djcore.data.trade.ProductType.OptionM) {
                tmpTT = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
            } else {
                if (mSymbolType == com.garnebex.djcore.data.trade.ProductType.Oversea) {
                    tmpTT = com.garnebex.djcoretrade.data.order.ProductType.SUB_HK;
                } else {
                    tmpTT = com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
                }
            }
        }

        // mSymbolType must be set before this call, because its version code is read here.
        BaseOrderQtyChecker qtyRulePattern = QtyRuleCenter.getPattern(brokerInfo, mSymbolType.getVersionCode(), tmpTT.getVersionCode(), mIsEmgTTTypeNormal ? 1 : 0);
        // Without a context, the checker keeps its own max digit setting.
        if (mContext != null) {
            qtyRulePattern.setMaxDigit(mContext.getResources().getInteger(R.integer.max_length_xnumberpicker));
        }
        return qtyRulePattern;
    }

    /**
     * Only the shared center is updated here; this instance's fields, such as mSymbolType and
     * mCurrentTT, stay as they were.
     */
    public void initTrade(ProductType symbolType, String brokerAid, com.garnebex.djcoretrade.data.order.ProductType tt, StockDetail symbolInfo, QtyItem qtyItem, String lotSize) {
        QtyRuleCenter.updateDataCenter(symbolType, brokerAid, tt, symbolInfo, qtyItem, lotSize);
    }

    /**
     * Empties the shared center, which affects every instance that reads from it.
     */
    public void clearCache() {
        QtyRuleCenter.clearDataCenter();
    }
}
