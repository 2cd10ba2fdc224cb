/*
 * Base screen for picking a provider from a list. The constructor asks the subclass for a
 * presenter through load(), then inflates the subclass layout and wires the title bar, a
 * RecyclerView backed by ProviderAdapter, and a status helper for empty states. Each setData call
 * clears the list and asks the presenter to load, and the presenter answers through showProviders
 * or showEmpty. A row click hands the row's String tag to the presenter. The back key and the
 * title bar's left button both end the screen through the ViewController's release().
 */
package com.garnebex.djcoreapp.controller.trade.account.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.ViewContainer;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreview.view.StatusViewHelper;

import java.util.List;

/**
 * 提供商選取View
 */
public abstract class AbstractProviderSelectView extends FrameLayout
        implements KeyEventListener, ViewContainer, SelectContract.View2 {

    /**
     * The presenter is created in the constructor before any view exists, so a presenter
     * constructor must not call back into view methods that touch mListAdapter, mTitleBar or
     * mStatusViewController.
     */
    protected SelectContract.Presenter mPresenter;
    protected TitleBar mTitleBar;
    protected RecyclerView mRecyclerView;
    protected ProviderAdapter mListAdapter;
    protected StatusViewHelper mStatusViewController;

    protected ViewController mViewController;
    protected View mRootLayout;

    public AbstractProviderSelectView(Context context, ViewController controller) {
        this(context, null, controller);
    }

    public AbstractProviderSelectView(Context context, AttributeSet attrs, ViewController controller) {
        super(context, attrs);

        mViewController = controller;
        mPresenter = load();
        setupViews(context);
    }

    protected abstract SelectContract.Presenter load();

    protected void setupViews(Context context) {
        // The layout is inflated unattached and then added with addView. setupRecyclerView's
        // findViewById can only find the RecyclerView after that, so keep this order.
        mRootLayout = LayoutInflater.from(context)
                .inflate(getLayoutResource(), this, false);
        addView(mRootLayout);

        showResult();
        setupRecyclerView(context);

        mStatusViewController = new StatusViewHelper(this);
    }

    protected void showResult() {
        mTitleBar = new TitleBar(this);
        mTitleBar.showImageButtons();
        mTitleBar.setRightImageVisible(false);
        mTitleBar.setLeftImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupList();
            }
        });
    }

    private void setupRecyclerView(Context context) {
        //so we create our adapter
        mListAdapter = new ProviderAdapter(context);
        mListAdapter.setItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // BrokerViewHolder tags each row with its tsid String, and a click on a view
                // without a String tag is ignored.
                Object tag = v.getTag();
                if (!(tag instanceof String)) {
                    return;
                }
                mPresenter.onProviderSelected((String) tag);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(AppResources.IdRes.id_trade_account_select_provider_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mListAdapter);
    }

    protected abstract int getLayoutResource();

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void recycle() {
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Returning false leaves key-down to other handlers, because the back key is handled on
        // key-up instead.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showGroupList();
            return true;//consume
        }

        return false;
    }

    protected void showGroupList() {
        mViewController.release();
    }


    @Override
    public void setData(Object o) {
        clearProviders();
        mPresenter.load();
    }

    protected void clearProviders() {
        clearSelection();
        // Passing null is allowed, because getItemCount reports 0 for a null list.
        mListAdapter.setProviders(null);
        mListAdapter.notifyDataSetChanged();
        mStatusViewController.hideAll();
    }

    protected abstract void clearSelection();

    @Override
    public void showProviders(List<ProviderItem> providerItems) {
        // This undoes the GONE that a subclass's showEmpty may have set.
        mRecyclerView.setVisibility(View.VISIBLE);
        mListAdapter.setProviders(providerItems);
        mListAdapter.notifyDataSetChanged();
        mStatusViewController.hideAll();
    }


}
