/*
 * Builds a vertical page for one StockPackage and acts as the view of a filter presenter, which it
 * creates and asks for the strategy lines and the description. The constructor stacks, from top to
 * bottom, the title bar, the action row, a hidden progress bar, a scrolling body with the strategy
 * lines and the description, and a horizontal product strip, then fills them through bindPackage.
 * Subclasses register actions by tag through addItem, which keeps a tag-to-view map in step with
 * the action row. Quotes for the first products are subscribed when the page is attached and
 * dropped when it is detached.
 */
package com.garnebex.djmodestockstrategy.view.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.common2.StrategyHelper;
import com.garnebex.djmodestockstrategy.mvp.contract.FilterContract;
import com.garnebex.djmodestockstrategy.product.adapter.ProductAdapter;
import com.garnebex.djmodestockstrategy.product.adapter.StrategyProductPresenter;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.view.dialog.StrategyInfoDialog;
import com.garnebex.djmodestockstrategy.view.main.StockStrategyMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen page of one strategy package: a title bar (name, the page's action items, close),
 * the strategies of the package (labels from the filter presenter), its description and its
 * products with quotes. Subclasses add their actions with addItem.
 */
public abstract class BaseStrategyBrowseView extends LinearLayout implements FilterContract.FilterView {

    /**
     * The package shown here; subclasses read and rename it, and bindPackage reads it again on
     * every call.
     */
    protected final StockPackage mPackage;
    /**
     * Created with this view as its FilterView, so the presenter's loading, error and retry calls
     * land in the methods below.
     */
    protected final FilterContract.FilterPresenter mPresenter;

    private final LinearLayout mTitleBar;
    /**
     * Receives the views made by addItem in call order, so each new item is appended at the right
     * end.
     */
    private final LinearLayout mActionBar;
    private final TextView mTitleView;
    /**
     * Maps each tag to its action view so the view can be found again for removal; the
     * LinkedHashMap keeps insertion order, which clear() walks.
     */
    private final Map<String, View> mActionItems = new LinkedHashMap<>();
    private final LinearLayout mStrategyList;
    private final TextView mDescView;
    /**
     * Sits directly under the action row and takes no space while GONE.
     */
    private final ProgressBar mLoadingView;
    private final ProductAdapter mProductAdapter;

    public BaseStrategyBrowseView(Context context, StockPackage pkg) {
        super(context);
        setOrientation(VERTICAL);
        mPackage = pkg;
        mPresenter = new StrategyProductPresenter(this);

        mTitleBar = new LinearLayout(context);
        mTitleBar.setOrientation(HORIZONTAL);
        mTitleView = new TextView(context);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        // A width of 0 with weight 1 gives the title all the width the close text leaves.
        mTitleBar.addView(mTitleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText(R.string.string_GEN_Close);
        // Left padding alone keeps a gap between the title and the close text.
        close.setPadding(ViewUtils.dpToPx(context, 8), 0, 0, 0);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onClose so a subclass can change what closing does.
                onClose();
            }
        });
        mTitleBar.addView(close);
        addView(mTitleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // the actions in a row of their own below the title, side by side
        mActionBar = new LinearLayout(context);
        addView(mActionBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mLoadingView = new ProgressBar(context);
        mLoadingView.setVisibility(GONE);
        addView(mLoadingView);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        mStrategyList = new LinearLayout(context);
        mStrategyList.setOrientation(VERTICAL);
        body.addView(mStrategyList);
        mDescView = new TextView(context);
        body.addView(mDescView);
        ScrollView scroller = new ScrollView(context);
        scroller.addView(body);
        // A height of 0 with weight 1 gives the scrolling body all the height the bars and the
        // product strip leave, which keeps the strip at the bottom.
        addView(scroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mProductAdapter = new ProductAdapter();
        RecyclerView products = new RecyclerView(context);
        products.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        products.setAdapter(mProductAdapter);
        addView(products, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Runs while a subclass constructor is still inside its super call, so subclass fields are
        // unset; an override of bindPackage must not rely on them.
        bindPackage();
    }

    /**
     * Shows the package again, e.g. after its name was changed.
     */
    protected void bindPackage() {
        mTitleView.setText(mPackage.getName());
        List<StrategyInfoDialog.Item> items = new ArrayList<>();
        // The presenter adds one Item per strategy line to items and returns the description text.
        String desc = mPresenter.buildLabel(mPackage, items);
        // Old lines are removed first, so a repeated call does not append a second copy of the
        // list.
        mStrategyList.removeAllViews();
        for (StrategyInfoDialog.Item item : items) {
            TextView view = new TextView(getContext());
            view.setText(item.getLabel());
            if (item.isUpdated()) {
                view.setTypeface(Typeface.DEFAULT_BOLD);
            }
            mStrategyList.addView(view);
        }
        mDescView.setText(StrategyHelper.unescapeNewlines(desc));
        // A package without a stock list gets an empty list, so the adapter is never given null.
        mProductAdapter.setProductList(mPackage.getStockList() == null ? new ArrayList<String>() : mPackage.getStockList());
        mProductAdapter.notifyDataSetChanged();
    }

    protected void onClose() {
        // Leaves the page through the mode host; SingleCondView also calls this after a successful
        // save.
        StockStrategyMode.getModeHost().navigateBack();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes positions 0 through at most 2: with 5 stocks the range is 0..2, with 2 stocks
        // 0..1; a null or empty list subscribes nothing, which also keeps the end index from
        // becoming -1.
        if (mPackage.getStockList() != null && !mPackage.getStockList().isEmpty()) {
            mProductAdapter.subscribeQuotes(0, Math.min(mPackage.getStockList().size(), 3) - 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with onAttachedToWindow, so quotes are not kept while the page is off screen.
        mProductAdapter.unsubscribeQuotes();
        super.onDetachedFromWindow();
    }

    //================================================================================
    // ActionView
    //================================================================================
    @Override
    public void show() {
        // Only the title bar's visibility changes; the action row is left as it is.
        mTitleBar.setVisibility(VISIBLE);
    }

    @Override
    public void addItem(String tag, CharSequence title, View.OnClickListener listener) {
        // Removing an existing item with the same tag first keeps one view per tag; a re-added tag
        // moves to the end of the row.
        removeItem(tag);
        TextView item = new TextView(getContext());
        item.setText(title);
        item.setOnClickListener(listener);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, ViewUtils.dpToPx(getContext(), 8), 0, ViewUtils.dpToPx(getContext(), 8));
        mActionItems.put(tag, item);
        // Width 0 with weight 1 shares the row evenly: three items get a third of the width each.
        mActionBar.addView(item, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void clear() {
        // Removes only the views registered through addItem, then empties the map so the two stay
        // in step.
        for (View item : mActionItems.values()) {
            mActionBar.removeView(item);
        }
        mActionItems.clear();
    }

    @Override
    public void removeItem(String tag) {
        // An unknown tag finds no view and removes nothing.
        View item = mActionItems.remove(tag);
        if (item != null) {
            mActionBar.removeView(item);
        }
    }

    @Override
    public void showLoading() {
        mLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoadingView.setVisibility(GONE);
    }

    @Override
    public void showErrorMessage(String message) {
        // The progress bar is hidden first so a failed request does not leave it showing.
        hideLoading();
        ToastHelper.showWarning(getContext(), message);
    }

    @Override
    public void showRetryDialog(String message, String title, final View.OnClickListener retry) {
        // Hidden for the same reason as in showErrorMessage, before the dialog opens.
        hideLoading();
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ThemeManager.getInstance().getUIText(R.string.ids_startup_mbox_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry listener expects a View; the title bar is passed as
                                // the clicked view.
                                retry.onClick(mTitleBar);
                            }
                        })
                .setNegativeButton(ThemeManager.getInstance().getUIText(R.string.string_GEN_Close), null)
                .show();
    }
}
