/*
 * Shared base for order box containers: when the order side changes, the parent container handles
 * the change first, then OrderBoxUtils.refreshOrderBox is called with this view and the new side.
 */
package com.garnebex.djcoreapp.view.place.orderbox;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderContainer;

/**
 * 掛單容器共用部分
 */
public abstract class DaqAbsBaseTradeOrderContainer extends AbsBaseTradeOrderContainer {

    public DaqAbsBaseTradeOrderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSideChanged(OrderSide orderSide) {
        super.onSideChanged(orderSide);
        OrderBoxUtils.refreshOrderBox(getContext(), this, orderSide);
    }
}
