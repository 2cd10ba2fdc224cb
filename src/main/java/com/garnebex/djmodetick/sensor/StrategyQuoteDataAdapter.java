/*
 * Row adapter passing its display flags to QuoteRowAdapter and reporting view type 0 for every
 * position, so all rows are one kind.
 */
package com.garnebex.djmodetick.sensor;

import android.content.Context;

import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;

public class StrategyQuoteDataAdapter extends QuoteRowAdapter
{
    public StrategyQuoteDataAdapter(Context context, String styleID, boolean showTitleLabel,
                                    boolean hideHeader, boolean showHintText)
    {
        super(context, styleID, showTitleLabel, hideHeader, showHintText);
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }
}
