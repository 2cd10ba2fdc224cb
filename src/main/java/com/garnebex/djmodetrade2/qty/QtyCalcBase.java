/*
 * Shared base for quantity calculators. It holds the product type and an OrderParams callback,
 * pushes order data into QtyRuleCenter through static calls, and fetches a BaseOrderQtyChecker
 * keyed by account, product type version code, trade tool version code and a fixed-price flag.
 * Subclasses build the buy and sell text and call applyParams before createCalculator and calcQty;
 * the data pushed this way is not kept on the instance.
 */
package com.garnebex.djmodetrade2.qty;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.checker.BaseOrderQtyChecker;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;

public abstract class QtyCalcBase {
    protected OrderParams mCallback;
    /**
     * Product type from djcore; the trade tool is the separate djcoretrade order ProductType
     * class, hence the fully qualified names below.
     */
    protected ProductType mTradeType;

    public abstract String buildBuyQtyText(OrderQtyInfo orderQtyInfo, boolean isFixPrice);
    public abstract String buildSellQtyText(OrderQtyInfo orderQtyInfo, boolean isFixPrice);

    public QtyCalcBase(OrderParams callback, ProductType tradeType) {
        this.mCallback = callback;
        this.mTradeType = tradeType;
    }

    /**
     * The callback's TT is used if there is one, except that EmgStock always uses STK_EMG. With no
     * tool, Future/FutureM map to F_FUTURE, Option/OptionM to F_OPTION, Oversea to SUB_HK and
     * anything else to STK_NORMAL. Example: a null callback with Option gives F_OPTION, and a
     * fixed price adds flag 1. mTradeType must be non-null because its version code is read.
     */
    protected BaseOrderQtyChecker createCalculator(TradeAccount account, boolean isFixPrice) {
        com.garnebex.djcoretrade.data.order.ProductType tradeTool;
        if (mCallback != null) {
            tradeTool = mCallback.getTT();
        } else {
            tradeTool = null;
        }

        if (mTradeType == ProductType.EmgStock) {
            tradeTool = com.garnebex.djcoretrade.data.order.ProductType.STK_EMG;
        }
        // No trade tool from the callback: derive one from the product type
        if (tradeTool == null) {
            if (mTradeType == ProductType.Future || mTradeType == ProductType.FutureM) {
                tradeTool = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
            } else if (mTradeType == ProductType.Option || mTradeType == ProductType.OptionM) {
                tradeTool = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
            } else if (mTradeType == ProductType.Oversea) {
                tradeTool = com.garnebex.djcoretrade.data.order.ProductType.SUB_HK;
            } else {
                tradeTool = com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
            }
        }

        int fixPriceFlag = isFixPrice?1:0;
        return QtyRuleCenter.getPattern(account, mTradeType.getVersionCode(), tradeTool.getVersionCode(), fixPriceFlag);
    }

    public void resetCalculator() {
        QtyRuleCenter.clearDataCenter();
    }

    public void showError(String error) {
        QtyRuleCenter.setLotSize(error);
    }

    public void showMessage(String message) {
        QtyRuleCenter.clearData(message);
    }

    public void handleQtyLimit(QtyItem qtyLimit) {
        QtyRuleCenter.setQtyLimitItem(qtyLimit);
    }

    public void setTradeTool(com.garnebex.djcoretrade.data.order.ProductType tradeTool) {
        QtyRuleCenter.setTradeTypeCode(tradeTool);
    }

    public void handleSymbolInfo(StockDetail symbolInfo) {
        QtyRuleCenter.setSymbolInfo(symbolInfo);
    }

    public void applyParams(ProductType tradeType, String symbolID, com.garnebex.djcoretrade.data.order.ProductType tradeTool, StockDetail symbolInfo, QtyItem qtyLimit, String lotSize) {
        QtyRuleCenter.updateDataCenter(tradeType, symbolID, tradeTool, symbolInfo, qtyLimit, lotSize);
    }

    /**
     * Unlike createCalculator, this reads mCallback.getTT() without a null check, so it needs a
     * non-null callback. It builds a fresh checker and returns its volume or default for the given
     * account and side.
     */
    public int calcQty(TradeAccount account, boolean useAccountQty, boolean isFixPrice, boolean isSellSide) {
        BaseOrderQtyChecker calculator = createCalculator(account, isFixPrice);
        return calculator.getTradeVolumeOrDefault(account, mTradeType, mCallback.getTT(), isFixPrice, useAccountQty, isSellSide);
    }
}
