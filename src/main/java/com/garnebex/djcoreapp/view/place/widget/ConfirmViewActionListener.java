package com.garnebex.djcoreapp.view.place.widget;

import com.garnebex.djcoretrade.data.order.OrderSide;

/**
 * Buttons of an order confirm view: cancel, confirm, and send for the chosen side.
 */
public interface ConfirmViewActionListener {
    void onCancel();

    void onConfirm();

    void onSymbolSelected(OrderSide side);
}
