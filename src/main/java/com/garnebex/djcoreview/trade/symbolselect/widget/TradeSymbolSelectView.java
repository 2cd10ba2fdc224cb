/*
 * Contract for a symbol selection panel. It covers showing and hiding, trade side, product type
 * and ATM exercise settings, the data source and group id, and the listeners for closing,
 * full-screen and selection events.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;

public interface TradeSymbolSelectView {

    public void show();
    public void hide();
    public void setFutureTradeMode(TradeSide tradeMode);
    public void setTradeType(ProductType tradeType);
    public void setParams(Object... params);
    public void setOptionAtmExercise(String atmExercise);
    public void setCloseTradeSymbolSearchListener(TradeRefreshListener listener);
    public void setCloseTradeSymbolSearchListenerForFOMenu(TradeRefreshListener listener);
    public void setOnFOTradeSelectBoxFullScreenButtonClickListener(FullScreenButtonListener listener);
    public void setISymbolSvc(DataManager dataManager);
    public void setGroupId(String groupId);
    /**
     * Typed as Object, so each implementation must check or cast the listener itself.
     */
    public void setOnTradeSymbolSelectedListener(Object listener);

}
