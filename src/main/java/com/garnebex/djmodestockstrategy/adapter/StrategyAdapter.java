/*
 * RecyclerView adapter that shows strategy packages, with every row built from the one row class
 * chosen by the StrategyGroupType given at construction. It keeps its own copy of the package list
 * and a collapsed flag applied to each bound row. It also keeps a one-shot header position whose
 * row gets a scroll reset the next time it is bound. setStrategies and setHeaderIndex do not
 * notify the RecyclerView; setHideProductList does.
 */
package com.garnebex.djmodestockstrategy.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.view.main.StrategyGroupType;
import com.garnebex.djmodestockstrategy.view.main.item.BasicStrategyItem;
import com.garnebex.djmodestockstrategy.view.main.item.MoreStrategyItem;
import com.garnebex.djmodestockstrategy.view.main.item.OwnedStrategyItem;
import com.garnebex.djmodestockstrategy.view.main.item.StrategyItemBase;
import com.garnebex.djmodestockstrategy.view.main.item.StrategyViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class StrategyAdapter extends RecyclerView.Adapter {
    private static final int INDEX_NONE = -1;
    private final Logger logger = new LoggerWrapper(getClass());

    private List<StockPackage> mStockStrategyPkgList = new ArrayList<>();
    private StrategyGroupType mType;
    private boolean mIsHideProductList = false;
    private int mShowHeaderIndex = INDEX_NONE;

    public StrategyAdapter(StrategyGroupType type) {
        mType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StrategyItemBase item;
        // viewType is ignored: all rows in one adapter share one class. An unknown type is logged
        // and falls back to MoreStrategyItem.
        switch (mType) {
            case KGI:
                item = new OwnedStrategyItem(parent.getContext());
                break;
            case COND:
                item = new BasicStrategyItem(parent.getContext());
                break;
            case MY:
                item = new MoreStrategyItem(parent.getContext());
                break;
            default:
                logger.error("UnRecognize Mode type!!, use my strategy instead!");
                item = new MoreStrategyItem(parent.getContext());
                break;
        }
        return new StrategyViewHolder(item);
    }

    public void setHeaderIndex(int index) {
        mShowHeaderIndex = index;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mStockStrategyPkgList.isEmpty()) {
            return;
        }
        final StrategyViewHolder strategyViewHolder = (StrategyViewHolder)holder;
        strategyViewHolder.applyCollapsed(mIsHideProductList);
        strategyViewHolder.bindStrategy(mStockStrategyPkgList.get(position));
        // One-shot: after setHeaderIndex(3), the next bind of position 3 calls scheduleScrollReset
        // and sets the index back to -1, so later rebinds of row 3 leave the scroll alone.
        if (mShowHeaderIndex == position) {
            strategyViewHolder.scheduleScrollReset();
            mShowHeaderIndex = INDEX_NONE;
        }
    }

    @Override
    public int getItemCount() {
        return mStockStrategyPkgList == null ? 0 : mStockStrategyPkgList.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        final StrategyViewHolder strategyViewHolder = (StrategyViewHolder)holder;
        // Clearing on recycle keeps a reused holder from showing the previous package before it is
        // bound again.
        strategyViewHolder.clearContent();
    }

    public List<StockPackage> getStrategies() {
        // Returns the adapter's own list, so changes made through it change what the adapter
        // shows.
        return mStockStrategyPkgList;
    }

    public void setStrategies(List<StockPackage> stockStrategyPkgList) {
        // Copies the entries instead of keeping the caller's list; null leaves the adapter empty.
        // No notify is sent here.
        mStockStrategyPkgList.clear();
        if (stockStrategyPkgList != null) {
            mStockStrategyPkgList.addAll(stockStrategyPkgList);
        }
    }

    public void setHideProductList(boolean isHide) {
        mIsHideProductList = isHide;
        notifyDataSetChanged();
    }
}
