/*
 * Declares a five-price keyboard widget that takes prices and quote and symbol services, starts
 * and stops trading, shows or hides its keyboard, and reports to one listener.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.OrderSide;

public interface FivePriceWidget {
    void reset();
    void setLastPrice(String lastPrice);
    /**
     * The reference price and the swing-limit price arrive as strings, each paired with its own
     * order side.
     */
    void setPriceInfo(String referencePrice, OrderSide referenceSide, String swingLimitPrice, OrderSide swingLimitSide);
    void refreshPrices();
    void setTradeInfo(ProductType pt);
    void startTrading();
    void stopTrading();
    void showKeyboard();
    void hideKeyboard();
    void setVisibility(int visibility);
    int getVisibility();
    void setContinuousTrading(boolean enable);
    void setFlashPlaceButtonClickListener(android.view.View.OnClickListener listener);
    void setKeyboardEventCallback(FivePriceWidgetListener callback);
    void setQuoteService(QuoteService quoteService);
    void setSymbolService(DataManager symbolDB);

    /**
     * Receives the chosen price as a FivePriceInfo, and each change in trading state as a boolean.
     */
    interface FivePriceWidgetListener {
        void onPriceSelected(FivePriceInfo fivePrice);
        void onTradingChanged(boolean trading);
    }
}
