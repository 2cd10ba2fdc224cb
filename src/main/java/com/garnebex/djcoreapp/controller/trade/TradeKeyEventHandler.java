/*
 * Lets a page be dismissed and have its key-event registration switched on or off.
 */
package com.garnebex.djcoreapp.controller.trade;

public interface TradeKeyEventHandler {
    void onDismiss2();

    void setRegisterKeyEvent(boolean isRegister);
}
