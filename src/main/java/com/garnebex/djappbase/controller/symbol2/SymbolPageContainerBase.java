/*
 * Base fragment for symbol pages that unpauses the quote service each time it starts; its
 * openSymbol does nothing, so subclasses supply the navigation.
 */
package com.garnebex.djappbase.controller.symbol2;

import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolPageContainerBase extends DJPageFragment {
    private static final Logger logger = LoggerFactory.getLogger(SymbolPageContainerBase.class);

    @Override public void onStart() {
        super.onStart();
        DJQuoteService.getInstance().setPaused(false);
    }

    public void openSymbol(OpenSymbolRequest request) {

    }
    @Override protected String getPageTag() {return "DJSymbolPageContainerBase";}

}
