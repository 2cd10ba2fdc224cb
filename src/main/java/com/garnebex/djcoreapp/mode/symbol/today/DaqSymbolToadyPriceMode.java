package com.garnebex.djcoreapp.mode.symbol.today;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.mode.DJSymbolQuoteSummaryMode;

/**
 * Today's price block of the symbol info sub-pages (layout_daq_symbol_sub_page_info and its odd-lot
 * variant): the quote summary of the current symbol, kept up to date by the summary mode.
 */
public class DaqSymbolToadyPriceMode extends DJSymbolQuoteSummaryMode {

    public DaqSymbolToadyPriceMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqSymbolToadyPriceMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
