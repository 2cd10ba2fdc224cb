/*
 * Extends the five-price widget with flash-place controls: a settings listener, keyboard closing,
 * touch handling and a trading query.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.view.MotionEvent;
import android.view.View;

import com.garnebex.djcore.data.trade.ProductType;

public interface FlashPlaceWidget extends FivePriceWidget {
    void setTT(com.garnebex.djcoretrade.data.order.ProductType pt);
    void setFlashPlaceSettingButtonClickListener(android.view.View.OnClickListener listener);
    void closeKeyboard();
    void setCalculateFivePriceVisibleCountParent(View parent);
    boolean onTouchKeyboard(MotionEvent event);
    /**
     * Its two product types share a simple name but come from different packages, data.trade and
     * data.order.
     */
    void setFlashPlaceTrade(ProductType pt, com.garnebex.djcoretrade.data.order.ProductType tem);
    boolean isTrading();
}
