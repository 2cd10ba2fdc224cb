/*
 * Wraps a package row as a RecyclerView holder; every method passes straight through to that row,
 * so collapse, binding, scroll reset and clearing all behave as StrategyItemBase defines them.
 */
package com.garnebex.djmodestockstrategy.view.main.item;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

/**
 * Holder of one strategy package row; it hands the adapter's calls to its row.
 */
public class StrategyViewHolder extends RecyclerView.ViewHolder {

    private final StrategyItemBase mItem;

    public StrategyViewHolder(StrategyItemBase item) {
        super(item);
        mItem = item;
    }

    public void applyCollapsed(boolean collapsed) {
        mItem.applyCollapsed(collapsed);
    }

    public void bindStrategy(StockPackage pkg) {
        mItem.bindStrategy(pkg);
    }

    public void scheduleScrollReset() {
        mItem.scheduleScrollReset();
    }

    public void clearContent() {
        mItem.clearContent();
    }
}
