/*
 * Adapts a PlainView of query results to the EntryAgent interface: count, row lookup and view
 * state are read straight from the wrapped view, and the lifecycle calls are forwarded to it.
 * Every method does nothing, or returns 0 or null, until setTradeDataEntry supplies a view, which
 * OrderDetailPage does in onSymbolChanged.
 */
package com.garnebex.djmodeordermatch.orderquery.detail;

import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djcoretrade.plain.query.PlainQueryParam;
import com.garnebex.djcoretrade.plain.query.PlainView;
import com.garnebex.djcoreview.trade.view.EntryAgent;

public class OrderQueryAgent implements EntryAgent
{
    private PlainView<PlainQueryParam> mTradeDataEntry;

    @Override
    public int getCount()
    {
        if (mTradeDataEntry == null) return 0;
        return mTradeDataEntry.getCount();
    }

    @Override
    public FieldLookup getRow(int index) {
        if (mTradeDataEntry == null) return null;
        return mTradeDataEntry.getItemAt(index);
    }

    @Override
    public BasePresenter.View2.ViewState getFieldHolder()
    {
        if (mTradeDataEntry == null) return null;
        return mTradeDataEntry.getState();
    }

    @Override
    public void reload() {
        if (mTradeDataEntry == null) return;
        mTradeDataEntry.onDestroy();
    }

    @Override
    public void release() {
        if (mTradeDataEntry == null) return;
        mTradeDataEntry.onPause();
    }

    @Override
    public void onPause() {
        if (mTradeDataEntry == null) return;
        mTradeDataEntry.onStart();
    }

    @Override
    public void onResume() {
        if (mTradeDataEntry == null) return;
        mTradeDataEntry.reset();
    }

    /**
     * The raw PlainView parameter lets the page's PlainView<PlainRidQueryParam> be stored under
     * the PlainQueryParam field type with no type check.
     */
    public void setTradeDataEntry(PlainView tradeDataEntry) {
        this.mTradeDataEntry = tradeDataEntry;
    }

    public PlainView getTradeDataEntry() {
        return mTradeDataEntry;
    }
}
