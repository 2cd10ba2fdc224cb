/*
 * Shared base for the SA web pages. It holds the title, the back button, the status helper, the
 * WebView and its client, and a cached root view, all of which subclasses fill in through
 * onCreateModeView. It acts as the view half of an MVP pair: it forwards back presses, host
 * changes and visibility changes to the presenter, and it carries out the presenter's requests to
 * load pages, run JavaScript, attach JavaScript objects and switch between the empty and content
 * states. setPresenter has to run before the host is set or the view is created, because those
 * paths call into the presenter.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.sa.symbol2.SymbolSaLauncher;
import com.garnebex.djcoreview.view.StatusViewHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SaWebModeBase extends DalnoRoBase implements DalnoRo, SaWebView {
    public static final Logger logger = LoggerFactory.getLogger(SaWebModeBase.class);

    /**
     * 標題
     */
    protected TextView mTitleTextView;

    /**
     * 返回按鈕
     */
    protected ImageView mBackBtn;

    /**
     * 共用狀態頁管理器
     */
    protected StatusViewHelper mCommonStatusViewController;

    /**
     * WebView Client
     */
    protected WebViewClient mWebViewClient;

    /**
     * WebView
     */
    protected WebView mWebView;

    /**
     * 快取頁面
     */
    protected View mViewCache;

    /**
     * Presenter
     */
    protected SaWebPresenter mPresenter;

    public SaWebModeBase(Context context) {
        this(context, null);
    }

    public SaWebModeBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaWebModeBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setIModeHost(ModeHost iModeHostParam) {
        // The presenter is notified only after the base class has taken the new host, and this
        // requires that setPresenter has already run.
        super.setIModeHost(iModeHostParam);
        //通知Presenter ModeHost已更新
        mPresenter.updateModeHost();
    }

    @Override
    public void setPresenter(SaWebPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void setTitle(String title) {
        if (mTitleTextView == null) {
            logger.warn("setTitle：TitleTextView為Null");
            return;
        }
        mTitleTextView.setText(title);
    }

    @Override
    public boolean isViewInitialized() {
        // The cache, not the WebView, marks initialization. clearViewCache therefore makes this
        // false again until the next build.
        return (mViewCache != null);
    }

    @Override
    public boolean isWebViewVisible() {
        if (mWebView == null) {
            logger.error("isWebViewVisible：WebView為Null");
            return false;
        }
        return mWebView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void loadUrl(String url) {
        if (mWebView == null) {
            logger.error("loadUrl：WebView為Null");
            return;
        }
        //更新Cookies
        SymbolSaLauncher.updateCookies(url);
        // This runs after updateCookies so the load request carries the key and permission cookies
        // for this URL's host.
        WebViewReflector.loadUrl(mWebView, url);
    }

    @Override
    public void loadJavaScriptUrl(String javaScriptUrl) {
        if (mWebView == null) {
            logger.error("loadJavaScriptUrl：WebView為Null");
            return;
        }
        // Status overlays are hidden first so the script runs against visible page content. No
        // result callback is used.
        showWebContent();
        WebViewReflector.evaluateJs(mWebView, javaScriptUrl, null);
    }

    @Override
    public void clearViewCache() {
        // This only drops the reference. onCreateModeView inflates a fresh layout only when mView
        // is also null.
        mViewCache = null;
    }

    @Override
    public boolean onBackPressed() {
        if (mPresenter == null) {
            logger.error("onBackPressed：SaWebPresenter為Null");
            return false;
        }
        // When a presenter exists this returns true, so the back event is consumed and the
        // presenter decides what going back does.
        mPresenter.onBackPressed();
        return true;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (mPresenter == null) {
            logger.error("onVisible：Presenter為Null");
            return;
        }
        // Each visibility change goes to all three presenter hooks in the same order: session,
        // then symbol, then container.
        mPresenter.onSessionVisibleChanged(true);
        mPresenter.onSymbolVisibleChanged(true);
        mPresenter.onContainerVisibleChanged(true);
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if (mPresenter == null) {
            logger.error("onVisible：Presenter為Null");
            return;
        }
        mPresenter.onSessionVisibleChanged(false);
        mPresenter.onSymbolVisibleChanged(false);
        mPresenter.onContainerVisibleChanged(false);
    }

    @Override
    public void updateWebViewClient(StockDetail symbolInfo, String listID, String symbolChangeSrc) {
        // Only an SaWebViewClient holds symbol fields, so for any other client the call does
        // nothing. The current host is also handed over so the client can notify it.
        if (!(mWebViewClient instanceof SaWebViewClient)) {
            logger.error("updateWebViewClient：WebViewClient類型錯誤");
            return;
        }
        SaWebViewClient saWebViewClient = (SaWebViewClient) mWebViewClient;
        saWebViewClient.setSymbolInfo(symbolInfo);
        saWebViewClient.setListId(listID);
        saWebViewClient.setSymbolChangeSrc(symbolChangeSrc);
        saWebViewClient.setModeWindowNotify(mHost);
    }

    @Override
    public void updateWebViewJavaScriptApi(Object api, String apiName) {
        if (DjHelper.isNullOrEmpty(apiName)) {
            logger.error("updateWebViewJavaScriptApi：ApiName為空");
            return;
        }
        if (mWebView == null) {
            logger.error("updateWebViewJavaScriptApi：WebView為Null");
            return;
        }
        // A null api removes whatever object is registered under apiName, so the same name can be
        // attached and detached.
        if (api == null) {
            WebViewReflector.removeJsInterface(mWebView, apiName);
        } else {
            WebViewReflector.addJsInterface(mWebView, api, apiName);
        }
    }

    @Override
    public void showEmpty() {
        if (mCommonStatusViewController == null) {
            logger.error("showEmpty：CommonStatusViewController為Null");
            return;
        }
        // The no-data text is looked up through ThemeManager by its resource key.
        String noDataText = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_symbol_info_mode_no_data_text);
        mCommonStatusViewController.showNoData(noDataText);
    }

    @Override
    public void showContent() {
        if (mCommonStatusViewController == null) {
            logger.error("showContent：CommonStatusViewController為Null");
            return;
        }
        mCommonStatusViewController.hideAll();
    }

    @Override
    public ModeWindowListener getModeWindowNotify() {
        return this.mHost;
    }

    /**
     * 展示正文
     */
    private void showWebContent() {
        if (mCommonStatusViewController == null) {
            logger.error("showContent：CommonStatusViewController為Null");
            return;
        }
        mCommonStatusViewController.hideAll();
    }

    /**
     * SA Page 返回按鈕事件監聽
     */
    protected OnClickListener createBackClickListener() {
        // The on-screen back button takes the same route as the hardware back key.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
    }

    @Override
    public View getView() {
        // This returns the mode itself, not the inflated content, so callers get the whole
        // container.
        return this;
    }

    //每個子類皆須自行實作
    @Override
    protected abstract View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot);
}
