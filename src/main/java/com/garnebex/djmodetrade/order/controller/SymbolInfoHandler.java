/*
 * Shows the current symbol's identity on an AbsTradeOrderView. updateView runs through execute()
 * or resetAndUpdate(). With symbol data it sends the symbol ID with its name for market type 0, or
 * with an empty name for any other type, plus a colour value. Without symbol data it asks the view
 * to refresh its quote.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djmodetrade.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolInfoHandler extends BaseOrderHandler {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = this.getClass().getSimpleName();

    public SymbolInfoHandler(Context context, AbsTradeOrderView view) {
        super(context, view, false);
    }

    /**
     * Clearing the data first means this always takes the refreshQuote branch of updateView.
     */
    public void resetAndUpdate() {
        clearSymbolData();
        updateView();
    }

    private void clearSymbolData() {
        mSymbolData = null;
    }

    @Override
    public void updateView() {
        // symbolBaseInfo is read without a check, so any symbol data set on this handler must
        // carry it.
        if (mSymbolData != null) {
            if (mSymbolData.symbolBaseInfo.getMarketType() == 0) {
                mView.setLimitPriceData(
                        new Pair2<String, String>(mSymbolData.symbolBaseInfo.getSymbolID(), mSymbolData.symbolBaseInfo.getSymbolName()),
                        null);
            } else {
                mView.setLimitPriceData(
                        new Pair2<String, String>(mSymbolData.symbolBaseInfo.getSymbolID(), ""),
                        null);
            }
            // The colour int resolved from the sell-button hint colour resource is passed to
            // setSelectedTabIndex as is.
            mView.setSelectedTabIndex(ViewUtils.getColor(
                    mContext, AppResources.ColorIds.tradebar_sell_button_hint_text_color_enable));
        } else {
            mView.refreshQuote();
        }
    }
}
