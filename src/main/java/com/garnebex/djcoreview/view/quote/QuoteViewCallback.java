package com.garnebex.djcoreview.view.quote;

import com.garnebex.djcoretrade.schema.SortOptions.SortItem;

/**
 * Callbacks a quote list view uses to drive subscriptions, selection and presenter state.
 */
public interface QuoteViewCallback {
    // query updated reference range
    public void refreshActiveRange();

    // listen for row updates
    public void onRowUpdate(int row, ModeRange oldRange, ModeRange newRange, SortItem focus);

    // set updated reference range
    public void updateRange(final ModeRange oldRange, final ModeRange newRange);

    // query for row selection state
    public boolean isRowSelected(final int row);

    public void onSymbolChanged(final String currSymbolID);

    // enable/disable quote subscription
    public void setActive(final boolean isActive);

    public void onPause();

    public void onResume();

    public boolean isTradable();

    public boolean isMultiSelect();

    public boolean isEnabled();

    public String getTitle();

    public void clearState();
}
