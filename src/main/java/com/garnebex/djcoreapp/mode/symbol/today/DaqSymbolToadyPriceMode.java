package com.garnebex.djcoreapp.mode.symbol.today;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Today's price block under the trend chart of the symbol info sub-pages (layout_daq_symbol_sub_page_info
 * and its odd-lot variant): an area of the trend tab that the page only scrolls back to its top on reset.
 * The quote summary is the page's own one above the tab bar, so this block does not show it a second time.
 */
public class DaqSymbolToadyPriceMode extends FrameLayout {

    public DaqSymbolToadyPriceMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqSymbolToadyPriceMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
