/*
 * Shows billing query results in a WebView, driven by a web query request bound to the current
 * trade account. setParams copies the config and URL scheme from the holder and picks HTML or URL
 * data mode. loadData inflates one of two layouts, depending on whether the config has filters.
 * When the account is refreshed or the connection recovers, createQueryEntry makes a
 * BillingWebQueryRequest from the account's trade service and queryBilling sends it. Results come
 * back through onSuccess, either as a URI list that a RequestTask turns into a GET or POST load,
 * or as raw HTML loaded directly. onStart and onStop add and remove the connection-status callback
 * and manage the CertWebBridge and account list.
 */
package com.garnebex.djmodebilling2.view.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;
import com.garnebex.djcoretrade.dataagent.billing.webquery.BillingWebQueryDataAgent;
import com.garnebex.djcoretrade.dataagent.billing.webquery.BillingWebQueryParams;
import com.garnebex.djcoretrade.dataagent.billing.webquery.BillingWebQueryRequest;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.SpotStatus;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.StatusChangeListener;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.button.PressHighlight;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.toolbardock.XFrameToolbarDock;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.request.RequestData;
import com.garnebex.djmodebilling2.request.RequestTask;
import com.garnebex.djmodebilling2.request.RequestTask.Callback;
import com.garnebex.djmodebilling2.view.BillingAccountListener;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeBillingWebController extends TradeBillingViewControllerBase implements ResponseCallback, StatusChangeListener, Callback {
    protected static Logger logger = LoggerFactory.getLogger(TradeBillingWebController.class);

    /**
     * Checked against status.mime without regard to case in onSuccess, to pick the URI-list branch
     * or the HTML branch.
     */
    protected final String MIME_URI = "text/uri-list";
    protected final String MIME_HTML = "text/html";
    protected Context mContext;
    /**
     * Set once an error popup is shown and cleared by good data or an account refresh, so a run of
     * errors raises only one popup.
     */
    protected boolean mIsPopupErrMsg;
    protected BillingFilterControllerBase mFilterController;
    /**
     * One parameter object is shared by every query; refreshQueryParam and applyFilterAndQuery
     * both overwrite its "query" extra.
     */
    protected BillingWebQueryParams mBillingQueryParam;
    /**
     * Stays null until createQueryEntry succeeds; both query methods do nothing while it is null.
     */
    protected BillingWebQueryRequest mBillingQueryEntry;
    protected View mCloseBtn;
    protected ViewGroup mToolbarDock;
    protected ProgressBar mProgressBar;
    protected WebView mWebView;
    protected AutoFitTextView mTitleBtn;
    protected BillingModeBase mBillingHelper;
    protected BillingAccountListener mTradeBillingAccManager;
    protected DataProvider mTSSvc;

    public TradeBillingWebController(Context context) {
        this(context, null);
    }

    public TradeBillingWebController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
    }

    /**
     * Must run before loadData: bindViews uses mTradeBillingAccManager, and buildView reads
     * mModelConfig and mFilterController.
     */
    public void setParams(TradeBillingControllerHolder controllerHolder) {
        mModelConfig = controllerHolder.mConfig;
        mDJUrlScheme = controllerHolder.mUrlScheme;
        mBillingQueryParam = new BillingWebQueryParams();
        mBillingQueryParam.mIsQuery = true;
        mBillingQueryParam.mIsNativeBillingEntry = false;

        // A UIDISPLAY_TYPE_WEBVIEW_DATA layout selects HTML data mode; every other layout type
        // selects URL mode.
        if (mModelConfig.mLayoutType == QueryConfig.UIDISPLAY_TYPE_WEBVIEW_DATA) {
            mBillingQueryParam.mDataMode = BillingQueryParam.DataMode.HTML;
        } else {
            mBillingQueryParam.mDataMode = BillingQueryParam.DataMode.URL;
        }
        mFilterController = controllerHolder.getFilterController();
        mTradeBillingAccManager = new BillingAccountListener();
    }

    /**
     * Wires up the shared widgets of both layouts. The close button calls isCustomToolbar, which
     * asks the helper to go back.
     */
    protected void bindViews(final View view) {
        mCloseBtn = view.findViewById(BillingResources.id.id_billing_native_close);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isCustomToolbar();
            }
        });
        mProgressBar = (ProgressBar) view.findViewById(BillingResources.id.billing_webview_progress_bar);
        mWebView = (WebView) view.findViewById(BillingResources.id.billing_webview);
        // JavaScript is on; zoom works by gesture with the on-screen controls hidden; wide
        // viewport with overview mode fits the page to the view's width.
        ViewUtils.initWebView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        ViewUtils.setBackground(mWebView, getResources().getDrawable(BillingResources.drawable.bg_black));

        // Returning false lets every link load inside this WebView instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.setVisibility(View.VISIBLE);
            }

            // On a load error the broken page is replaced with a blank one and the WebView's error
            // description is shown.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadBlankPage();
                MessageBoxFactory.showMessage(getContext(), description, true);
            }
        });
        // Only hides the bar; showProgress(true) before each query or request load is what shows
        // it.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    showProgress(false);
                }
            }
        });
        // mIsNetworkFail is set by onStatusChange; returning true consumes the touch, so the page
        // ignores input while disconnected.
        mWebView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Block touches while the network is down
                if (mIsNetworkFail) {
                    return true;
                }
                return false;
            }
        });
        // Gives the account list view and this controller to the account listener that setParams
        // created.
        mAccountSpinner = (TradeQueryToolbarView) view.findViewById(BillingResources.id.billing_web_account_list);
        mTradeBillingAccManager.setAccountListView(mAccountSpinner);
        mTradeBillingAccManager.setWebController(this);
    }

    @Override
    public void loadData() {
        buildView();
    }

    /**
     * With filters, the layout has a tappable title that opens the filter view and a text line
     * showing the query condition. Without filters, the title is plain and is hidden for HTTP and
     * HTTPS schemes.
     */
    protected void buildView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = null;

        // 如果有要顯示 filter 則使用 TextView.
        if (mModelConfig.mFiltersList.size() > 0) {
            mainView = inflater.inflate(BillingResources.layout.layout_billing_webview2, this, true);
            bindViews(mainView);
            mTitleBtn = (AutoFitTextView) mainView.findViewById(BillingResources.id.id_billing_native_title);
            mTitleBtn.setText(mModelConfig.mBillingTitleStr);

            // 設定 highlight 的底圖
            Drawable img_arrow_down = getContext().getResources().getDrawable(BillingResources.drawable.icon_account_menu_more_on);
            PaintDrawable pressed = PressHighlight.createHighlightDrawable();
            img_arrow_down = getContext().getResources().getDrawable(BillingResources.drawable.arrow_down_empty);

            // StateListDrawable uses the first state set that matches, so pressed+selected gets
            // arrow plus highlight, pressed+enabled gets the highlight only, and enabled+selected
            // gets the arrow only.
            StateListDrawable drawable = new StateListDrawable();

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { img_arrow_down, pressed });
            drawable.addState(PRESSED_SELECTED_STATE_SET, layerDrawable);
            drawable.addState(PRESSED_ENABLED_STATE_SET, pressed);
            drawable.addState(ENABLED_SELECTED_STATE_SET, img_arrow_down);

            ViewUtils.setBackground(mTitleBtn, drawable);

            mTitleBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (mFilterController != null) {
                        mFilterController.attachView(view);
                    }
                }
            });
            mQueryCondText = (TextView) mainView.findViewById(BillingResources.id.billing_webview_query_condition);
            mQueryCondText.setText(mFilterController.getQueryCondition());
        }
        else {
            mainView = inflater.inflate(BillingResources.layout.layout_billing_webview, this, true);
            bindViews(mainView);
            mTitleBtn = (AutoFitTextView) mainView.findViewById(BillingResources.id.id_billing_native_title);
            if (mDJUrlScheme == UrlScheme.HTTP || mDJUrlScheme == UrlScheme.HTTPS) {
                mTitleBtn.setVisibility(View.GONE);
            }
            else {
                mTitleBtn.setText(mModelConfig.mBillingTitleStr);
                mTitleBtn.setOnClickListener(null);
            }

        }
        // The toolbar container is assumed to be an XFrameToolbarDock in both layouts.
        mToolbarDock = (XFrameToolbarDock) mainView.findViewById(BillingResources.id.billing_webview_toolbar);
    }

    /**
     * Undoes onStart's registration and releases the bridge that onStart set up.
     */
    @Override
    public void onDestroy() {
        TradeServiceHost.removeStatusCallback(this);
        CertWebBridge.release();
    }

    /**
     * mVisible must be set first, because onAccountRefresh only queries while visible. Saved
     * filters are loaded into the query params before any query, and the bridge gets the WebView,
     * config and current account.
     */
    @Override
    public void onStart() {
        mVisible = true;
        TradeServiceHost.addStatusCallback(this);
        refreshQueryParam();
        if (mTradeBillingAccManager != null) {
            mTradeBillingAccManager.show();
        }
        CertWebBridge.init(mModeHost, mWebView, mModelConfig, mBillingHelper.getCurrentAccount(), this);
    }

    /**
     * Blanking the page clears the shown results, and removing the status callback stops requeries
     * while hidden.
     */
    @Override
    public void onStop() {
        mVisible = false;
        TradeServiceHost.removeStatusCallback(this);
        loadBlankPage();
        if (mTradeBillingAccManager != null) {
            mTradeBillingAccManager.hide();
        }
    }

    @Override
    public void onDestroy2() {
        onDestroy();
    }

    @Override
    public void onStart2() {
        onStart();
    }

    /**
     * A pause is handled as a full stop, so resuming needs onStart to register again.
     */
    @Override
    public void onPause() {
        onStop();
    }

    /**
     * Saved filter preferences become the "query" extra only when a filter controller exists and
     * has filters; otherwise the last value stays.
     */
    protected void refreshQueryParam() {
        if (mFilterController != null && mFilterController.hasFilters()) {
            mBillingQueryParam.setExtra("query", mFilterController.toQueryString(mFilterController.restoreFilterPrefs()));
        }
    }

    @Override
    public void onRefresh2() {
        queryBilling();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void applyFilter(HashMap<String, String> filterParams, boolean appendToUrl) {
        applyFilterAndQuery(filterParams, appendToUrl);
    }

    /**
     * Shows progress, then sends the shared params; onSuccess or onError ends the progress.
     */
    public void queryBilling() {
        if (mBillingQueryEntry != null) {
            showProgress(true);
            mBillingQueryEntry.queryByIndex(mBillingQueryParam, -1);
        }
    }

    /**
     * Rebuilds the query from the new filter values and sends it if a request exists. The filters
     * are saved and the condition text is updated even when no request was sent.
     */
    public void applyFilterAndQuery(HashMap<String, String> filterParams, boolean appendToUrl) {
        if (mFilterController != null) {

            mBillingQueryParam.setExtra("query", mFilterController.toQueryString(filterParams));
            if (mBillingQueryEntry != null) {
                showProgress(true);
                mBillingQueryEntry.queryByIndex(mBillingQueryParam, -1);
            }
            mFilterController.saveFilterPrefs();
            setQueryCond(mFilterController.getQueryCondition());
        }
    }

    /**
     * Only passes the current account to the bridge; the query request is made in
     * createQueryEntry.
     */
    private void initQueryEntry() {
        TradeAccount currentAccount = mBillingHelper.getCurrentAccount();
        if (currentAccount != null) {
            CertWebBridge.setAccount(currentAccount);
        }
    }

    /**
     * Only a logged-in account gets a request. The trade service is looked up by the account's
     * TSID and the data agent by the model name. The old request is disposed before it is
     * replaced, so one request stays live. If any lookup returns null, the previous request is
     * kept.
     */
    private void createQueryEntry() {
        TradeAccount currentAccount = mBillingHelper.getCurrentAccount();
        if (currentAccount != null && currentAccount.getLoginState() == LoginState.LOGINED) {
            mTSSvc = DataAgentFactory.getTradeManager(null).getTradeSvc(currentAccount.getTSID());
            if (mTSSvc != null) {
                BillingWebQueryDataAgent dataAgent = (BillingWebQueryDataAgent) mTSSvc.getService(mModelConfig.mModelName);
                if (dataAgent != null) {
                    if (mBillingQueryEntry != null) {
                        mBillingQueryEntry.dispose();
                    }
                    mBillingQueryEntry = dataAgent.createRequest(currentAccount.getAccKey(), this);
                    if (mBillingQueryEntry != null) {
                        mBillingQueryEntry.setBaseInfo(mModelConfig.mModelID, mModelConfig.mModelName);
                    }
                }
            }
        }
    }

    /**
     * The visibility change is posted through MainThread, not applied directly. INVISIBLE keeps
     * the bar's layout space.
     */
    protected void showProgress(final boolean p_show) {
        if (p_show) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }
        else {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            WebViewReflector.loadUrl(mWebView, url);
        }
    }

    @Override
    public void onComplete2(Object sender, Object cmd) {
    }

    /**
     * The error is logged as "name(code)". A popup appears only when none is pending, the error is
     * recoverable and billing is enabled for this view ID. A timeout also blanks the page.
     */
    @Override
    public void onError(Object sender, NamedItem error) {
        showProgress(false);
        final String msg = String.format("%s(%s)", error.getName(), error.getCode());
        logger.info("model: {} data error: {}", mModelConfig.mModelName, msg);
        boolean isRecoverable = this.isRecoverableError(error);
        if (!mIsPopupErrMsg && isRecoverable && mBillingHelper.isBillingEnabled(mModelConfig.mViewID)) {
            MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), error.getName(), true);
            mIsPopupErrMsg = true;
        }
        if (error.getCode().contentEquals(ErrorCode.E_TIMEOUT.getCode())) {
            loadBlankPage();
        }
    }

    /**
     * The method value is compared without regard to case, so "Post" posts the body bytes to the
     * resource and "GET" loads it. Any other method loads a blank page instead.
     */
    private void loadRequest(RequestData requestData) {
        showProgress(true);
        if (requestData.getValue("method").compareToIgnoreCase("post") == 0) {
            mWebView.postUrl(requestData.getValue("resource"), requestData.getValue("body").getBytes());
        }
        else if (requestData.getValue("method").compareToIgnoreCase("get") == 0) {
            WebViewReflector.loadUrl(mWebView, requestData.getValue("resource"));
        }
        else {
            loadBlankPage();
        }

    }

    /**
     * A URI list is handed to a RequestTask, whose callback onSuccess(RequestTask, RequestData)
     * loads it. HTML arrives as an array of the page bytes at [0] and the charset name at [1]. Any
     * exception, such as a bad cast or an unknown charset, is only printed.
     */
    @Override
    public void onSuccess(Object sender, Object cmd, CommandStatus status) {
        try {
            if (status.mime != null) {
                mIsPopupErrMsg = false; // 資料正常, 允許再次回報錯誤
                if (status.mime.compareToIgnoreCase(MIME_URI) == 0) {
                    if (status.data != null && status.data instanceof Object[]) {
                        RequestTask getRequestTask = new RequestTask(this);
                        getRequestTask.execute(new Object[][] { (Object[]) status.data });
                    }
                }
                else if (status.mime.compareToIgnoreCase(MIME_HTML) == 0) {
                    Object[] objects = (Object[]) status.data;
                    byte[] htmldata = (byte[]) objects[0];
                    String encoding = (String) objects[1];
                    String html = new String(htmldata, encoding);
                    // 判斷 html 是否已做過包覆, 做過則不再做.
                    if (!html.contains("<meta name=\"viewport\"") && html.contains("</HEAD>")) {
                        // 包覆新的 html head
                        html = html.substring(0, html.indexOf("</HEAD>")) + "<meta name=\"viewport\" content=\"initial-scale=1.0; maximum-scale=1.0; user-scalable=1;\">"
                                + html.substring(html.indexOf("</HEAD>"));
                    }
                    mWebView.loadDataWithBaseURL(null, html, MIME_HTML, encoding, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(RequestTask task, RequestData requestData) {
        loadRequest(requestData);
    }

    @Override
    public void onError(RequestTask task, String msg, String paras) {
    }

    /**
     * The flags are reset even while hidden, but a new request and query are made only when
     * visible. The bridge gets the account after the query is sent.
     */
    @Override
    public void onAccountRefresh(TradeAccount account) {
        mIsPopupErrMsg = false;
        mIsNetworkFail = false;
        if (!mVisible) {
            return;
        }
        createQueryEntry();
        queryBilling();
        initQueryEntry();
    }

    @Override
    public void onAccountChanged(TradeAccount account) {
        onAccountRefresh(account);
    }

    @Override
    public boolean isCustomToolbar() {
        mBillingHelper.goBack("");
        return true;
    }

    /**
     * Any state other than connected marks the network as failed. Connected_Continued_FAIL and
     * Connected_Continued_OK both rebuild the request and query again.
     */
    @Override
    public void onStatusChange(Object sender, String groupID, SpotStatus status, ConnectionInfo cinfo) {
        mIsNetworkFail = !(SpotConnectionManager.SpotStatus.isConnectedState(status));
        if (status == SpotStatus.Connected_Continued_FAIL || status == SpotStatus.Connected_Continued_OK) {
            createQueryEntry();
            queryBilling();
        }
    }

    /**
     * Used by stop, timeout, load errors and unknown request methods to clear whatever the WebView
     * shows.
     */
    protected void loadBlankPage() {
        if (mWebView != null) {
            WebViewReflector.loadUrl(mWebView, "about:blank");
        }
    }
}
