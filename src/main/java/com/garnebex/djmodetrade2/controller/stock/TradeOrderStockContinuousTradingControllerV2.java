/*
 * Stock controller variant for accounts that allow continuous trading: it keeps every behaviour of
 * TradeOrderStockControllerV2 but builds a TradeOrderStockContinuousTradingViewV2 and reports
 * multi mode as true.
 */
package com.garnebex.djmodetrade2.controller.stock;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djmodetrade2.view.stockemg.stock.TradeOrderStockContinuousTradingViewV2;

/**
 * 現股 Controller（連續交易）
 */
public class TradeOrderStockContinuousTradingControllerV2 extends TradeOrderStockControllerV2 {

    public TradeOrderStockContinuousTradingControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new TradeOrderStockContinuousTradingViewV2(mContext);
    }

    @Override
    public boolean isMultiMode() {
        return true;
    }
}
