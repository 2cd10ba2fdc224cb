/*
 * Controller for the continuous-trading stock order box. It builds a
 * DaqTradeOrderStockContinuousTradingViewV3 as its view and always reports multi mode, leaving
 * everything else to TradeOrderStockControllerV2.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djmodetrade2.controller.stock.TradeOrderStockControllerV2;

/**
 * - 連續交易
 *
 */
public class DaqTradeOrderStockContinuousTradingControllerV3 extends TradeOrderStockControllerV2
{
    public DaqTradeOrderStockContinuousTradingControllerV3(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    @Override
    protected void prepareView()
    {
        mView = new DaqTradeOrderStockContinuousTradingViewV3(mContext);
    }

    @Override
    public boolean isMultiMode()
    {
        return true;
    }
}
