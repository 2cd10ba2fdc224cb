package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import com.garnebex.djcore.data.trade.ProductType;

/**
 * What a FlashPlaceTradeSelectMenu is opened with. A null trade type or emerging-stock flag keeps
 * the menu's own default.
 */
public class FlashWidgetConfig {
    public ProductType mTradeType;
    public String mListID;
    public String mSymbolID;
    public Boolean mIsSymbolTradeStockEmg;
    public FlashPlaceMenuListener mFlashPlaceMenuListener;
}
