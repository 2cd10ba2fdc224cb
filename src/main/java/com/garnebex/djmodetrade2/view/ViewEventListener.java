/*
 * Callback with no arguments, passed to TradeOrderViewHost.submitOrderWithListener.
 */
package com.garnebex.djmodetrade2.view;

public interface ViewEventListener {

    void onEvent();
}
