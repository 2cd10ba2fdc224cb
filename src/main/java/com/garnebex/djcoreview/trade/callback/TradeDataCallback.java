/*
 * Callback contract for delivering trade data results, where notifyResult carries the data-layer
 * TradeSide and notifyResultWithWidget carries the widget package's TradeSide plus a
 * TradeSymbolSelectView. onDataReady takes no arguments.
 */
package com.garnebex.djcoreview.trade.callback;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;

public interface TradeDataCallback {
    void notifyResult(Object caller, ProductType type, TradeRefreshListener refreshListener, Object data, String key, TradeSide tradeSide, String extra);
    /**
     * The widget TradeSide is written fully qualified because the name TradeSide is already
     * imported from the data package.
     */
    void notifyResultWithWidget(Object caller, ProductType type, TradeRefreshListener refreshListener, Object data, String key, com.garnebex.djcoreview.trade.symbolselect.widget.TradeSide widgetSide, String extra, TradeSymbolSelectView widget);

    void onDataReady();
}
