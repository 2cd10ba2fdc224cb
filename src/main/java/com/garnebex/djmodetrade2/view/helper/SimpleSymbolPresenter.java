/*
 * Draws the current symbol onto the order view. With no data it only refreshes the quantity text.
 * Otherwise it picks the symbol text and display name from the trading state, passes them with no
 * settle state, and sets both range colours to the enabled hint colour.
 */
package com.garnebex.djmodetrade2.view.helper;

import android.content.Context;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.view.stockemg.AbsBaseTradeOrderStockEmgViewV2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleSymbolPresenter extends BaseSymbolPresenter {

    private final Logger logger = LoggerFactory.getLogger(SimpleSymbolPresenter.class);

    public SimpleSymbolPresenter(Context context, AbsBaseTradeOrderStockEmgViewV2 view) {
        super(context, view, false);
    }

    @Override
    public void refreshSymbolView() {
        if (mSymbolData == null) {
            mView.refreshQtyText();
            return;
        }
        // Logs and returns without touching the view, so whatever symbol text was shown before
        // stays on screen.
        if (mSymbolData.symbolBaseInfo == null) {
            logger.error("refreshSymbolSelectView, mSymbolData.symbolBaseInfo==null");
            return;
        }

        String symbol;
        String name;
        // State 0 uses the display id unchanged, with the symbol name. Any other state normalises
        // the display id and passes an empty name, so buildDisplayName returns just the symbol.
        if (mSymbolData.symbolBaseInfo.getTradingState() == 0) {
            symbol = mSymbolData.symbolBaseInfo.getDisplaySymbolId();
            name = StockSymbolPresenter.buildDisplayName(symbol,mSymbolData.symbolBaseInfo.getSymbolName());
        } else {
            symbol = SymbolId.normalizeBaseId(mSymbolData.symbolBaseInfo.getDisplaySymbolId());
            name = StockSymbolPresenter.buildDisplayName(symbol,"");
        }
        // The settle state is always null here, unlike StockSymbolPresenter, which derives one.
        mView.showTradeResult(symbol, name, null);
        mView.onRangeChanged(
            ViewUtils.getColor(mContext, AppResIds.ColorIds.tradebar_sell_button_hint_text_color_enable),
            ViewUtils.getColor(mContext, AppResIds.ColorIds.tradebar_sell_button_hint_text_color_enable)
        );
    }
}
