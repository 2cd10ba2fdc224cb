package com.garnebex.djcoreview.trade.symbolselect.widget;

/**
 * Called by TradeSelectSymbolFutureOrderBox when its full-screen cancel button is tapped.
 */
public interface FullScreenButtonListener
{
    public void onCancelBtnClick();
}
