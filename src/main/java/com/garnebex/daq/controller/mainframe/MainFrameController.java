package com.garnebex.daq.controller.mainframe;

import com.garnebex.djcoreapp.controller.trade.TradePageContainer;
import com.garnebex.djcoreapp.controller.trade.pages.DaqTradePageContainer;

/**
 * Main-frame controller of this app, created by DJDaqActivity; the main frame, its pages and
 * commands are those of the djcoreapp controller. The trade page is the app's own container
 * (place, order query, match query, holding and more under one tab bar).
 */
public class MainFrameController extends com.garnebex.djcoreapp.controller.mainframe.MainFrameController {

    @Override
    protected TradePageContainer createTradePageContainer() {
        return new DaqTradePageContainer();
    }
}
