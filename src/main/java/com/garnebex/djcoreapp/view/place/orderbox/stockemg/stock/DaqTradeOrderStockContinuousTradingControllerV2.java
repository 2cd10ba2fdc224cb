/*
 * Keeps TradeOrderStockContinuousTradingControllerV2's behaviour except prepareView, which stores
 * a new DaqTradeOrderStockContinuousTradingViewV2 in mView, and isMultiMode, which returns true
 * regardless of any state.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djmodetrade2.controller.stock.TradeOrderStockContinuousTradingControllerV2;

public class DaqTradeOrderStockContinuousTradingControllerV2 extends TradeOrderStockContinuousTradingControllerV2 {

    public DaqTradeOrderStockContinuousTradingControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderStockContinuousTradingViewV2(mContext);
    }

    @Override
    public boolean isMultiMode() {
        return true;
    }

}
