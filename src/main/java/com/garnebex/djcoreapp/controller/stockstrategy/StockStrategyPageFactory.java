/*
 * Hosts the stock strategy page in a page fragment, registers it under a single tag and builds a
 * new StockStrategyPage only when asked for that tag.
 */
package com.garnebex.djcoreapp.controller.stockstrategy;

import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djappbase.page.PageBase;

public class StockStrategyPageFactory extends DJPageFragment {
    public static final String STOCK_PICKING_PAGE_NAME = "StockStrategyPageContainer";

    @Override
    protected String getPageTag() {
        return STOCK_PICKING_PAGE_NAME;
    }

    @Override
    protected PageBase getCustomizedPage(String tag) {
        // Any other tag yields null.
        if (tag.equals(STOCK_PICKING_PAGE_NAME)) {
            return new StockStrategyPage(STOCK_PICKING_PAGE_NAME);
        }
        return null;
    }
}
