package com.garnebex.djcoreapp.view.place.orderbox.main;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade2.presenter.mode.ConditionalStockTradeMode;
import com.garnebex.djmodetrade2.condition.EmgStockTradeMode;
import com.garnebex.djmodetrade2.presenter.mode.FutureMTradeMode;
import com.garnebex.djmodetrade2.presenter.mode.FutureTradeMode;
import com.garnebex.djmodetrade2.presenter.mode.OptionMTradeMode;
import com.garnebex.djmodetrade2.presenter.mode.OptionTradeMode;
import com.garnebex.djmodetrade2.presenter.mode.OverseaTradeMode;
import com.garnebex.djmodetrade2.presenter.mode.StockQuoteOddTradeMode;
import com.garnebex.djmodetrade2.presenter.mode.StockTradeMode;
import com.garnebex.djmodetrade2.presenter.TradeMode;

/**
 * Maps a product type to its trade mode; the feature flag switches stock to the odd-lot quote mode
 * ahead of the condition flag.
 */
public class TradeOrderContainerFactory {

    public static TradeMode createOrderContainer(Context context, ProductType type, boolean bCondition) {
        switch(type) {
            case EmgStock:
                return new EmgStockTradeMode(context);
            case Stock:
                if (TradeUtil.isFeatureEnabled()) {
                    return new StockQuoteOddTradeMode(context);
                }
                if (bCondition) {
                    return new ConditionalStockTradeMode(context);
                }
                return new StockTradeMode(context);
            case Future:
                return new FutureTradeMode(context);
            case FutureM:
                return new FutureMTradeMode(context);
            case Option:
                return new OptionTradeMode(context);
            case OptionM:
                return new OptionMTradeMode(context);
            case Oversea:
                return new OverseaTradeMode(context);
        }
        // Types not listed, such as None, get the same mode choice as Stock.
        if (TradeUtil.isFeatureEnabled()) {
            return new StockQuoteOddTradeMode(context);
        }
        if (bCondition) {
            return new ConditionalStockTradeMode(context);
        }
        return new StockTradeMode(context);
    }

}
