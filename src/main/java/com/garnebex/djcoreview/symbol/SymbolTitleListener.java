/*
 * Callbacks a symbol title view provides; SymbolNameToucher calls onChangeDirection once its
 * slide-out has finished and the view is recentred.
 */
package com.garnebex.djcoreview.symbol;

import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.data.order.OrderSide;

public interface SymbolTitleListener {
    void refresh();
    void setOrderSide(OrderSide side);
    void onChangeDirection(SymbolNameToucher.ToucherListener direction);
    FieldTextView getSymbolNameView();
}
