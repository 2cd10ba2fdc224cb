/*
 * Shows a billing query page in a WebView, with a native filter bar and an account drop-down from
 * the parent controller. buildView inflates the layout and passes it to bindViews, which wires the
 * WebView, progress bar and account list; buildView then sets up the filter view and the title.
 * onShow2 binds the filter view and account manager again between onPause and onStart2. Failed
 * page loads and data errors reported by the trade service both end on a blank page with a message
 * box.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.more.billing.view.BillingFilterView;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodebilling2.view.controller.TradeBillingWebController;

public class BillingWebController extends TradeBillingWebController {

    protected BillingFilterView mBillingFilterView = null;

    public BillingWebController(Context context) {
        super(context);
    }

    @Override
    public void onShow2() {
        // The page is paused before the filter view and account manager are bound again, and
        // onStart2 resumes it after that.
        onPause();

        mBillingFilterView = this.findViewById(AppResources.IdRes.id_billing_native_filter_view);
        // initFilter runs before the view reaches the filter controller. Until then the view's
        // children are null and every call it forwards is ignored.
        mBillingFilterView.initFilter(mModelConfig);
        ((BillingFilterController)mFilterController).setSettingView(mBillingFilterView);

        // 帳號下拉選單
        mTradeBillingAccManager.setWebController(this);

        onStart2();
    }

    @Override
    protected void bindViews(View view) {

        mCloseBtn = view.findViewById(AppResources.IdRes.id_billing_native_close);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingWebController.this.isCustomToolbar();
            }
        });

        mProgressBar = (ProgressBar) view.findViewById(AppResources.IdRes.billing_webview_progress_bar);

        mWebView = (WebView) view.findViewById(AppResources.IdRes.billing_webview);

        // The shared setup runs first, so the settings below override it for any option they both
        // set.
        ViewUtils.setupWebView(mWebView);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDisplayZoomControls(false);

        // With overview mode, pages are laid out at their viewport width and then zoomed out to
        // fit the screen.
        mWebView.getSettings().setUseWideViewPort(true);

        // set background
        ViewUtils.setWebViewBackground(mWebView, this.getResources().getDrawable(AppResources.DrawableRes.bg_black));

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes this WebView load each link itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // show webview
                mWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failed load swaps in a blank page and shows the WebView's error description.
                loadBlankPage();
                MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), description, true);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Only the completion value hides the bar; values below 100 are ignored.
                if (progress >= 100){
                    showProgress(false);
                }
            }
        });

        mWebView.setOnTouchListener(new OnTouchListener()
        {
        public boolean onTouch(View v, MotionEvent event)
        {
            // Returning true consumes the touch, so the page can't be scrolled or tapped while the
            // inherited network-failure flag is set.
            if (mIsNetworkFail)
               {
                   return true;
               }
               return false;

        }
        });

        // 帳號下拉選單
        mAccountSpinner = (TradeQueryToolbarView) view.findViewById(AppResources.IdRes.id_billing_native_account_list_view);
        mTradeBillingAccManager.setAccountListView(mAccountSpinner);
        mTradeBillingAccManager.setWebController(this);
    }

    @Override
    protected void buildView() {
        // view元件初始化
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot true, so it becomes this controller's children.
        // That is why onShow2 can find the filter view with this.findViewById.
        View contentView = layoutInflater.inflate(AppResources.LayoutRes.layout_daq_billing_webview, this, true);

        bindViews(contentView);

        // titel
        mTitleBtn = (AutoFitTextView) contentView.findViewById(AppResources.IdRes.id_billing_native_title);

        mBillingFilterView = (BillingFilterView) contentView.findViewById(AppResources.IdRes.id_billing_native_filter_view);
        mBillingFilterView.initFilter(mModelConfig);
        ((BillingFilterController)mFilterController).setSettingView(mBillingFilterView);

        // Pages opened with an HTTP or HTTPS scheme hide the native title. Other schemes show the
        // configured billing title and clear any click handler on it.
        if (mDJUrlScheme == UrlScheme.HTTP || mDJUrlScheme == UrlScheme.HTTPS) {
            mTitleBtn.setVisibility(View.GONE);
        } else {
            mTitleBtn.setText(mModelConfig.mBillingTitleStr);
            mTitleBtn.setOnClickListener(null);
        }

        // toolbar
        mToolbarDock = (ViewGroup) contentView.findViewById(AppResources.IdRes.billing_webview_toolbar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the inherited start, the filter widget restores its saved selections.
        mBillingFilterView.refresh();
    }

    @Override public void onStop() {

        // Marks the page hidden, stops trade-service status callbacks to this controller and hides
        // the account drop-down if a manager exists.
        mVisible = false;

        TradeServiceHost.removeStatusCallback(this);

        if ( mTradeBillingAccManager != null) {
            mTradeBillingAccManager.hide();
        }

    }


    @Override
    public void onError(Object sender, NamedItem error) {

        showProgress(false);

        // Builds name(code): for example, name Timeout with code 408 gives Timeout(408).
        String message = String.format("%s(%s)", new Object[]{error.getName(), error.getCode()});

        logger.info("model: {} data error: {}", mModelConfig.mModelName, message);
        // A popup needs all of these: no popup shown yet, an error that isRecoverableError
        // accepts, and billing enabled for this view ID. While the flag stays set, later errors
        // are only logged.
        boolean isVisibleError = isRecoverableError(error);

        // 跳出錯誤訊息後要回到blankpage
        if (!mIsPopupErrMsg && isVisibleError && this.mBillingHelper.isBillingEnabled(mModelConfig.mViewID)) {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), message, true);
            mIsPopupErrMsg = true;

            // error情況下跳至黑畫面
            this.loadBlankPage();
        }

    }

}
