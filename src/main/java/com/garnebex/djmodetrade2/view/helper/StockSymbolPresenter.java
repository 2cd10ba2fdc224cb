/*
 * Draws the current stock symbol onto the order view, along with a settle state derived from the
 * trading state. It also provides buildDisplayName, which SimpleSymbolPresenter uses too. Like the
 * simple presenter, it sets both range colours to the same enabled hint colour.
 */
package com.garnebex.djmodetrade2.view.helper;

import android.content.Context;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.view.stockemg.AbsBaseTradeOrderStockEmgViewV2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockSymbolPresenter extends BaseSymbolPresenter {

    private static final Logger logger = LoggerFactory.getLogger(StockSymbolPresenter.class);

    private        String TAG  = this.getClass().getSimpleName();

    public StockSymbolPresenter(Context context, AbsBaseTradeOrderStockEmgViewV2 view) {
        super(context, view,false);
    }

    @Override
    public void refreshSymbolView() {
        if (mSymbolData == null) {
            mView.refreshQtyText();
            return;
        }

        // The settle state is computed before the branch and passed to the view whichever branch
        // is taken.
        SettleState settleState = SettleState.fromValue(mSymbolData.symbolBaseInfo.getTradingState());
        String symbol, name;
        // The full symbol id and the name are used only when the trading state is 0 and the market
        // type differs from ST_NONE's code. Otherwise the display id is used with an empty name.
        // Both branches normalise the id.
        if (mSymbolData.symbolBaseInfo.getTradingState() == 0
            && mSymbolData.symbolBaseInfo.getMarketType() != MarketType.ST_NONE.getVersionCode()) {
            symbol = SymbolId.normalizeBaseId(mSymbolData.symbolBaseInfo.getSymbolId());
            name = buildDisplayName(symbol,mSymbolData.symbolBaseInfo.getSymbolName());
        } else {
            symbol = SymbolId.normalizeBaseId(mSymbolData.symbolBaseInfo.getDisplaySymbolId());
            name = buildDisplayName(symbol,"");
        }
        mView.showTradeResult(symbol, name, settleState);
        mView.onRangeChanged(
            ViewUtils.getColor(mContext, AppResIds.ColorIds.tradebar_sell_button_hint_text_color_enable),
            ViewUtils.getColor(mContext, AppResIds.ColorIds.tradebar_sell_button_hint_text_color_enable)
        );
    }

    /**
     * Returns the symbol unchanged when the name is null or empty. Otherwise it returns the name,
     * a space, and the symbol as returned by SymbolUtils.stripLastDotSegment.
     */
    public static final String buildDisplayName(String symbol, String name) {
        if (DjHelper.isNullOrEmpty(name)) {
            return symbol;
        }
        return name + " " + SymbolUtils.stripLastDotSegment(symbol);
    }
}
