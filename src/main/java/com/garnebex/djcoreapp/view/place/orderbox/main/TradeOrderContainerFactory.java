/*
 * Maps a product type to the trade mode object that backs its order container. Each futures and
 * options variant gets its own class. The stock choice is decided first by a feature flag and then
 * by the condition flag.
 */
package com.garnebex.djcoreapp.view.place.orderbox.main;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade2.condition.AccountConditionPresenter;
import com.garnebex.djmodetrade2.condition.EmgStockTradeMode;
import com.garnebex.djmodetrade2.condition.FutureMTradeController;
import com.garnebex.djmodetrade2.condition.FutureTradeController;
import com.garnebex.djmodetrade2.condition.OptionMTradeController;
import com.garnebex.djmodetrade2.condition.OptionTradeController;
import com.garnebex.djmodetrade2.condition.OverseaTradePresenter;
import com.garnebex.djmodetrade2.condition.ConditionViewBuilder;
import com.garnebex.djmodetrade2.condition.StockTradeInfoGroup;
import com.garnebex.djmodetrade2.presenter.TradeMode;

public class TradeOrderContainerFactory {

    public static TradeMode createOrderContainer(Context context, ProductType type, boolean bCondition) {
        switch(type) {
            case EmgStock:
                return new EmgStockTradeMode(context);
            case Stock:
                // The feature flag takes priority, so bCondition is ignored while it is on.
                if (TradeUtil.isFeatureEnabled()) {
                    return new ConditionViewBuilder(context);
                }
                if (bCondition) {
                    return new AccountConditionPresenter(context);
                }
                return new StockTradeInfoGroup(context);
            case Future:
                return new FutureTradeController(context);
            case FutureM:
                return new FutureMTradeController(context);
            case Option:
                return new OptionTradeController(context);
            case OptionM:
                return new OptionMTradeController(context);
            case Oversea:
                return new OverseaTradePresenter(context);
        }
        // Types not listed above, such as None, get the same choice as Stock.
        if (TradeUtil.isFeatureEnabled()) {
            return new ConditionViewBuilder(context);
        }
        if (bCondition) {
            return new AccountConditionPresenter(context);
        }
        return new StockTradeInfoGroup(context);
    }

}
