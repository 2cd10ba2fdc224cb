/*
 * Shows a back-test web page for one package under a title bar with an edit action and a close
 * action. The constructor loads the page by posting the package, converted to a StrategyPackage
 * and written as JSON, as a UTF-8 request body, and registers a JavaScript bridge that calls
 * setEditable and showDialog on this view. The view also listens to the package's data changes so
 * the title follows its name; the listener is cleared on close and on detach, and detaching
 * destroys the web view.
 */
package com.garnebex.djmodestockstrategy.view.browse.backtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.common2.StrategyHelper;
import com.garnebex.djmodestockstrategy.model.strategypackage.StrategyPackage;
import com.garnebex.djmodestockstrategy.mvp.contract.ConditionContract;
import com.garnebex.djmodestockstrategy.presenter.backtest.BackTestJsBridge;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.view.main.StockStrategyMode;
import com.garnebex.djmodestockstrategy.view.main.StrategyGroupType;

import java.nio.charset.StandardCharsets;

/**
 * Back-test page of a package: the back-test web page (the URL the mode got with its init data)
 * is posted the package's name and strategies, and talks back through BackTestJsBridge: it asks
 * for the conditions dialog and turns the edit action on or off. Closing ends the popup and runs
 * the close callback.
 */
public class StrategyBackTestView extends LinearLayout implements ConditionContract.ConditionView {

    private final StockPackage mPackage;
    private final StrategyGroupType mGroupType;
    /**
     * May be null; it runs only after the popup has been ended.
     */
    private final Runnable mOnCloseEvent;
    private final TextView mTitleView;
    private final TextView mEditView;
    private final WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public StrategyBackTestView(Context context, StockPackage pkg, StrategyGroupType groupType, Runnable onCloseEvent) {
        super(context);
        setOrientation(VERTICAL);
        mPackage = pkg;
        mGroupType = groupType;
        mOnCloseEvent = onCloseEvent;

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(HORIZONTAL);
        mTitleView = new TextView(context);
        titleBar.addView(mTitleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mEditView = new TextView(context);
        mEditView.setText(R.string.strategy_alert_monitor_edit_button_edit);
        // Stays disabled until the page enables it through the bridge.
        mEditView.setEnabled(false);
        mEditView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StrategyHelper.editStrategy(getContext(), mPackage, null);
            }
        });
        // The user's own packages are edited where they are listed; the others are copied here.
        mEditView.setVisibility(StrategyGroupType.MY == mGroupType ? GONE : VISIBLE);
        titleBar.addView(mEditView);
        TextView close = new TextView(context);
        close.setText(R.string.string_GEN_Close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBar.addView(close);
        addView(titleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes link loads stay inside this web view instead of
        // opening another app.
        mWebView.setWebViewClient(new WebViewClient());
        // Registered before the page is posted, so the page's script can reach the bridge under
        // API_NAME once loaded.
        mWebView.addJavascriptInterface(new BackTestJsBridge(this), BackTestJsBridge.API_NAME);
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Registered before onChanged, so the title is set now and follows every later rename.
        mPackage.setDataChangeListener(this);
        // Sets the title once, since no change has been reported yet.
        onChanged();

        String body = GsonUtil.toJson(StrategyPackage.fromStocksPackage(mPackage));
        // postUrl sends a POST with these bytes as the body, so the package travels in the request
        // and not in the URL.
        mWebView.postUrl(StockStrategyMode.getBackTestUrl(), body.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener stops the package from calling this view; after destroy the web
        // view must not be used again.
        mPackage.setDataChangeListener(null);
        mWebView.destroy();
    }

    private void close() {
        // Cleared before the popup ends, so no change reaches a view that is being removed.
        mPackage.setDataChangeListener(null);
        StockStrategyMode.getModeHost().endFullScreenPopupView();
        // The callback runs only after the popup has been ended.
        if (mOnCloseEvent != null) {
            mOnCloseEvent.run();
        }
    }

    //================================================================================
    // ConditionContract.ConditionView
    //================================================================================
    @Override
    public void setEditable(final boolean editable) {
        // The bridge calls in on the web view's thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, the only thread that may change mEditView.
                mEditView.setEnabled(editable);
            }
        });
    }

    @Override
    public void showDialog() {
        // Posted for the same reason as setEditable, so the dialog is built on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                StrategyHelper.showConditionDialog(getContext(), mPackage);
            }
        });
    }

    @Override
    public void onChanged() {
        // Called by the package on each data change and once from the constructor.
        mTitleView.setText(mPackage.getName());
    }
}
