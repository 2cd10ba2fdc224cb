/*
 * Builds one package row in code: a header with name, category and action button, a description,
 * and a horizontal product strip fed by a ProductAdapter. bindStrategy swaps in a package, first
 * dropping the old quote subscriptions and then subscribing the products on screen; after that,
 * each stop of a scroll passes the new visible range to the adapter. applyCollapsed and
 * clearContent both drop the quotes, and clicks do nothing while no package is bound.
 */
package com.garnebex.djmodestockstrategy.view.main.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djmodestockstrategy.common2.StrategyHelper;
import com.garnebex.djmodestockstrategy.product.adapter.ProductAdapter;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * One strategy package row: name, category, description, an action button and the horizontal
 * strip of its products, whose quotes are subscribed for the products in view. A tap on the row
 * or on the strip's footer opens the package; the action button does what the subclass says.
 */
public abstract class StrategyItemBase extends LinearLayout {

    private final TextView mNameView;
    private final TextView mCategoryView;
    private final TextView mDescView;
    private final TextView mActionView;
    private final RecyclerView mProductView;
    private final LinearLayoutManager mProductLayout;
    private final ProductAdapter mProductAdapter;

    private StockPackage mPackage;
    /**
     * While this is true the strip is hidden and subscribeVisibleProducts does nothing, so a
     * collapsed row holds no quotes.
     */
    private boolean mCollapsed = false;

    public StrategyItemBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        mNameView = new TextView(context);
        header.addView(mNameView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mCategoryView = new TextView(context);
        header.addView(mCategoryView);
        mActionView = new TextView(context);
        // This runs inside the base constructor, before any subclass fields are set, so
        // getActionTextId must not depend on subclass state.
        mActionView.setText(getActionTextId());
        mActionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPackage is null before the first bind and after clearContent, so the action is
                // ignored then.
                if (mPackage != null) {
                    onActionClick(mPackage);
                }
            }
        });
        header.addView(mActionView);
        addView(header);

        mDescView = new TextView(context);
        addView(mDescView);

        mProductAdapter = new ProductAdapter();
        mProductAdapter.setShowMoreAction(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPackage();
            }
        });
        mProductView = new RecyclerView(context);
        mProductLayout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mProductView.setLayoutManager(mProductLayout);
        mProductView.setAdapter(mProductAdapter);
        mProductView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The visible range is reported only when scrolling stops, not on every scrolled
                // pixel.
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    mProductAdapter.onVisibleRangeChanged(mProductLayout.findFirstVisibleItemPosition(),
                            mProductLayout.findLastVisibleItemPosition());
                }
            }
        });
        addView(mProductView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPackage();
            }
        });
    }

    /**
     * The label of the row's action button.
     */
    protected abstract int getActionTextId();

    /**
     * What the row's action button does with its package.
     */
    protected abstract void onActionClick(StockPackage pkg);

    private void openPackage() {
        if (mPackage != null) {
            StrategyHelper.openBrowse(getContext(), mPackage);
        }
    }

    public void bindStrategy(StockPackage pkg) {
        mPackage = pkg;
        mNameView.setText(pkg.getName());
        mCategoryView.setText(pkg.getCategory());
        mDescView.setText(StrategyHelper.stripNewlineMarkers(pkg.getDesc()));

        // A package without a stock list gets an empty strip, so the adapter is never given null.
        List<String> products = pkg.getStockList() == null ? new ArrayList<String>() : pkg.getStockList();
        // The previous package's quotes are dropped before the list is replaced, so a recycled row
        // does not keep quotes for products it no longer shows.
        mProductAdapter.unsubscribeQuotes();
        mProductAdapter.setProductList(products);
        mProductAdapter.notifyDataSetChanged();
        subscribeVisibleProducts();
    }

    private void subscribeVisibleProducts() {
        // Nothing is subscribed while the row is collapsed, when no package is bound, or when the
        // package has no stocks.
        if (mCollapsed || mPackage == null || mPackage.getStockList() == null || mPackage.getStockList().isEmpty()) {
            return;
        }
        int first = mProductLayout.findFirstVisibleItemPosition();
        int last = mProductLayout.findLastVisibleItemPosition();
        // Before the strip is laid out both positions are NO_POSITION, so the first screen is
        // guessed as at most three products: 5 stocks give 0..2 and 2 stocks give 0..1.
        if (RecyclerView.NO_POSITION == first || RecyclerView.NO_POSITION == last) {
            // Not laid out yet: the first screen of products.
            first = 0;
            last = Math.min(mPackage.getStockList().size(), 3) - 1;
        }
        mProductAdapter.subscribeQuotes(first, last);
    }

    /**
     * A collapsed row hides its product strip and holds no quotes.
     */
    public void applyCollapsed(boolean collapsed) {
        mCollapsed = collapsed;
        mProductView.setVisibility(collapsed ? GONE : VISIBLE);
        if (collapsed) {
            mProductAdapter.unsubscribeQuotes();
        }
    }

    public void scheduleScrollReset() {
        // Posting defers the scroll until after the pending layout, so it applies to the newly
        // bound product list.
        post(new Runnable() {
            @Override
            public void run() {
                mProductView.scrollToPosition(0);
            }
        });
    }

    public void clearContent() {
        // Quotes are dropped before the list is emptied; with mPackage cleared at the end, both
        // click paths do nothing until the row is bound again.
        mProductAdapter.unsubscribeQuotes();
        mProductAdapter.setProductList(new ArrayList<String>());
        mProductAdapter.notifyDataSetChanged();
        mNameView.setText("");
        mCategoryView.setText("");
        mDescView.setText("");
        mPackage = null;
    }
}
