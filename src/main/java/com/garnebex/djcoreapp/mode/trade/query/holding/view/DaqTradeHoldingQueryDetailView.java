/*
 * Detail view for a single holding row: it inflates its own layout, sets its title from the
 * theme's UI text, and supplies this package's holding quote adapter. It consumes Back presses by
 * running the base class's back handler.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.query.holding.TradeHoldingQueryDetailView;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djmodeordermatch.holding.view.HoldingQuoteAdapter;

public class DaqTradeHoldingQueryDetailView extends TradeHoldingQueryDetailView implements BackPressListener {

    public DaqTradeHoldingQueryDetailView(Context context) {
        super(context);
    }

    public DaqTradeHoldingQueryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaqTradeHoldingQueryDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupViews() {
        // The base setup runs first, so the title view already exists when its themed text is set.
        super.setupViews();
        ((ShadowTextView) findViewById(R.id.id_trade_query_detail_title)).setText(ThemeManager.getInstance().getUIText(R.string.string_trade_holding_query_detail_title));
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_daq_trade_query_detail_view, this);
    }

    @Override
    protected HoldingQuoteAdapter createQuoteDataAdapter() {
        // The fully qualified name picks the adapter in this package rather than the imported one
        // named in the return type. Its arguments include style key "0", the same value the
        // controller's getStyleKey returns.
        return new com.garnebex.djcoreapp.mode.trade.query.holding.view.HoldingQuoteAdapter(getContext(), "0", true, true, false);
    }

    @Override
    public boolean onBackPressed() {
        // The press is always consumed, so Back closes this detail view instead of going on to the
        // host.
        onBackClicked();
        return true;
    }
}
