/*
 * Turns a symbol picked in a quote list into a request to open that symbol's summary page.
 * onSymbolIdReceived fills an OpenSymbolRequest from the id, market and sst values and hands it to
 * the host listener given to the constructor, which carries out the page switch.
 */
package com.garnebex.djcoreapp.controller.sa;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djmodesymbolhtml.view.type.view.QuoteListNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* 收到商品代碼後，開啟該商品的摘要頁 */
public class SymbolChangeHandler extends QuoteListNavigator {
    protected static final Logger logger = LoggerFactory.getLogger(SymbolChangeHandler.class);

    public SymbolChangeHandler(ModeWindowListener host) {
        super(host);
    }

    @Override
    public void onSymbolIdReceived(String symbolId, String symbolName, int symbolMarket, int sst, int st) {
        logger.debug("changeSymbol, symbolId={}, symbolName={}", symbolId, symbolName);

        OpenSymbolRequest param = new OpenSymbolRequest();
        param.mSymbolID = symbolId;
        // The market arrives as an int and is mapped to a MarketType through fromValue.
        param.mST = MarketType.fromValue(symbolMarket);
        param.mSST = sst;
        // The mode id and the force flag are fixed; only id, market and sst depend on the input.
        param.mModeID = SymbolModes.Mode.SymbolSummary.getName();
        param.mForceChangeMode = true;

        // The host receives this handler as sender, the OpenSymbolPage action and the request as
        // the last argument.
        mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, param);
    }
}
