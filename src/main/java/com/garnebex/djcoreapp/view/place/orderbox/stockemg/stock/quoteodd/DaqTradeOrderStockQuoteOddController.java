/*
 * Stock order controller that builds the intraday odd-lot order view in place of the parent's view
 * and always reports multi-mode as on.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.quoteodd;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djmodetrade2.controller.stock.TradeOrderStockControllerV2;

public class DaqTradeOrderStockQuoteOddController extends TradeOrderStockControllerV2 {

    public DaqTradeOrderStockQuoteOddController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderStockQuoteOddView(mContext);
    }

    @Override
    public boolean isMultiMode() {
        return true;
    }
}
