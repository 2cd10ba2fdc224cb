package com.garnebex.djmodestockstrategy.view.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.adapter.StrategyAdapter;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

import java.util.List;

/**
 * A vertical list of strategy packages (one StrategyAdapter) with a "no data" text while the list
 * is empty. The adapter is taken off the list by releaseAdapter (its rows drop their quotes) and
 * put back by the next getView.
 */
public class StockStrategyListView {

    private final FrameLayout mRootView;
    private final RecyclerView mRecyclerView;
    private final TextView mEmptyView;
    private final StrategyAdapter mAdapter;

    /**
     * A list of condition packages (the pages of a condition group).
     */
    public StockStrategyListView(Context context) {
        this(context, StrategyGroupType.COND);
    }

    public StockStrategyListView(Context context, StrategyGroupType type) {
        mAdapter = new StrategyAdapter(type);

        mRootView = new FrameLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
        mRootView.addView(mRecyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mEmptyView = new TextView(context);
        mEmptyView.setText(R.string.string_GEN_DefaultNoData);
        mRootView.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        updateEmptyView();
    }

    /**
     * Shows the given packages; null shows the empty list.
     */
    public void setStockStrategyPkgs(List<StockPackage> pkgs) {
        mAdapter.setStrategies(pkgs);
        mAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    public void setHideProductList(boolean isHide) {
        mAdapter.setHideProductList(isHide);
    }

    public View getView() {
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
        }
        return mRootView;
    }

    public void releaseAdapter() {
        // Taking the adapter away recycles every row, which clears its content and quotes.
        mRecyclerView.setAdapter(null);
    }

    /**
     * Brings the package at the position to the top and lets its product strip start from the
     * first product again.
     */
    public void scrollTo(int position) {
        if (position < 0 || position >= mAdapter.getItemCount()) {
            return;
        }
        mAdapter.setHeaderIndex(position);
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        mAdapter.notifyItemChanged(position);
    }

    private void updateEmptyView() {
        boolean empty = mAdapter.getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
