/*
 * Maps a product type to a new TradeMode instance; each call builds a fresh object bound to the
 * given Context.
 */
package com.garnebex.djmodetrade2.presenter;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade2.condition.AccountConditionPresenter;
import com.garnebex.djmodetrade2.condition.ConditionViewBuilder;
import com.garnebex.djmodetrade2.condition.EmgStockTradeMode;
import com.garnebex.djmodetrade2.condition.FutureMTradeController;
import com.garnebex.djmodetrade2.condition.FutureTradeController;
import com.garnebex.djmodetrade2.condition.OptionMTradeController;
import com.garnebex.djmodetrade2.condition.OptionTradeController;
import com.garnebex.djmodetrade2.condition.OverseaTradePresenter;
import com.garnebex.djmodetrade2.condition.StockTradeInfoGroup;

/**
 * TradeModeFactory - 委託模式工廠
 *
 * 根據商品類別與下單模式建立對應的 TradeMode
 */
public class TradeModeFactory {

    /**
     * 根據商品類別與下單模式建立 TradeMode
     *
     * @param context  Context
     * @param tt       商品類別
     * @param isSingle 其他商品類別時，true 建立 AccountConditionPresenter，否則建立 StockTradeInfoGroup
     *
     * @return TradeMode 實例
     */
    public static TradeMode create(Context context, ProductType tt, boolean isSingle) {
        // A null tt throws NullPointerException, because the switch is on an enum.
        switch (tt) {
            case Option:
                return new OptionTradeController(context);

            case OptionM:
                return new OptionMTradeController(context);

            case Future:
                return new FutureTradeController(context);

            case FutureM:
                return new FutureMTradeController(context);

            case Oversea:
                return new OverseaTradePresenter(context);

            // EmgStock gets EmgStockTradeMode; as in every listed case, isSingle plays no part.
            case EmgStock:
                return new EmgStockTradeMode(context);

            // For every type not listed, the feature flag is checked first, so when the flag is on
            // isSingle is ignored and a ConditionViewBuilder is returned.
            default:
                // 其他商品類別
                if (TradeUtil.isFeatureEnabled()){
                    return new ConditionViewBuilder(context);
                }
                // Example: with the flag off, isSingle true gives AccountConditionPresenter and
                // false gives StockTradeInfoGroup.
                return isSingle ? new AccountConditionPresenter(context) : new StockTradeInfoGroup(context);
        }
    }
}
