/*
 * Registers two symbol pages keyed by SymbolType names, then routes each open request to one of
 * them. A request with mInDayTradeOdd set goes to the SYMBOL_ODD page; others go to the SYMBOL
 * page. The choice is recorded in mInDayTradeOdd.
 */
package com.garnebex.djcoreapp.controller.symbol;

import com.garnebex.djappbase.controller.symbol2.SymbolPageContainerBase;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolType;

public class DaqSymbolPageContainer extends SymbolPageContainerBase  {

    protected boolean mInDayTradeOdd = false;

    @Override
    protected void initialize() {
        mCustomizedPageMap.put(SymbolType.SYMBOL.getName(), new DaqSymbolPage(SymbolType.SYMBOL.getName()));
        mCustomizedPageMap.put(SymbolType.SYMBOL_ODD.getName(), new OddSymbolPage(SymbolType.SYMBOL_ODD.getName()));
    }

    @Override
    public void openSymbol(OpenSymbolRequest userObj) {
        // A null request goes to the SYMBOL page and clears the flag.
        if ((userObj != null) && userObj.mInDayTradeOdd) {
            mInDayTradeOdd = true;
            queuePage(SymbolType.SYMBOL_ODD.getName(), null, userObj);
        } else {
            mInDayTradeOdd = false;
            queuePage(SymbolType.SYMBOL.getName(), null, userObj);
        }
    }

    @Override
    protected String getPageTag() {
        return "DaqSymbolPageContainer";
    }
}
