/*
 * Sidebar presenter contract extended with two symbol-list uploads, one to the broker and one to
 * the platform.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.trade;

import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarPresenterInterface;

public interface TradeSidebarView extends SidebarPresenterInterface {
    void uploadSymbolListToBroker();
    void uploadSymbolListToPlatform();
}
