package com.garnebex.djcoreapp.view.place.orderbox.presenter.impl;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade2.presenter.BaseTradeOrderPresenter;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.qty.SimpleQtyCalc;

/**
 * Order presenter of the order box (OrderBoxController, used by the flash order): one presenter
 * for every product, whose trade type follows the account and the product type (TT) of the
 * order fields it is bound to.
 */
public class OrderBoxPresenter extends BaseTradeOrderPresenter {

    public OrderBoxPresenter(Context context) {
        super(context);
    }

    @Override
    public void bindCallback(OrderParams orderParams) {
        mQtyHandler = new SimpleQtyCalc(orderParams, getTradeType());
    }

    /**
     * The trade type of the bound order fields; None before any are bound.
     */
    @Override
    public ProductType getTradeType() {
        if (mCallback == null || mCallback.getTT() == null) {
            return ProductType.None;
        }
        return TradeUtil.getTradeTypeOf(mCallback.getTradeAccount(), mCallback.getTT(), mCallback.getSymbolID(), null);
    }
}
