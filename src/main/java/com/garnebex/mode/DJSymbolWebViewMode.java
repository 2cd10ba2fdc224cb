/*
 * Shows a symbol-related page in a WebView with a progress bar and status views, and refreshes it
 * when the symbol changes or a trade connection reaches a connected state. A symbol change
 * releases the old symbol key, takes a new one and reads its details once ready. It then blanks
 * the page and calls onRefresh if the mode is active. Details that are not ready yet are picked up
 * by a later SymbolInfo event. The connection listener is registered only while the mode is
 * visible, and the WebView is destroyed in onDestroy.
 */
package com.garnebex.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djmodesymbol.SymbolResources;

public class DJSymbolWebViewMode extends DalnoRoBase {

    protected WebView mWebView;                        // WebView in this view.
    protected ProgressBar mProgressBar;                  //Progress bar in the mode view
    protected StatusViewHelper mStatusViewController;        // StatusViewController for this mode.
    protected SpotConnectionManager.StatusChangeListener mConnectionStatusCallback;

    protected String mSymbolID = "";
    protected SymbolKey mSymbolKey = null;
    /**
     * Stays null until the key reports ready; once set, further SymbolInfo events stop reloading
     * it.
     */
    protected StockDetail mSymbolInfo = null;

    public DJSymbolWebViewMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DJSymbolWebViewMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // Inflates once. The WebView, status helper and connection listener are created together
        // with the view, so they are null before the first call.
        if (mView == null) {
            mView = inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_web_view, container, attachToRoot);
            mProgressBar = (ProgressBar) findViewById(SymbolResources.IdRes.id_mode_symbol_web_view_progressbar);
            mStatusViewController = new StatusViewHelper(mView);
            bindWebView();
            mConnectionStatusCallback = createConnectionCallback();
        }
        return mView;
    }

    /**
     * Recorded on every symbol change, even when the symbol ID itself is unchanged.
     */
    protected String mListID = "";
    protected String mSymbolChangeSrc = "";

    @Override
    protected void onDestroy() {
        // clearSymbol runs before releaseViews, which destroys the WebView and drops the
        // connection listener.
        super.onDestroy();
        clearSymbol();
        releaseViews();

    }

    @Override
    protected void onActive(boolean active, boolean flag) {
        super.onActive(active, flag);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The listener is registered only while the mode is visible, and onInVisible removes the
        // same object.
        TradeServiceHost.addStatusCallback(mConnectionStatusCallback);
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        TradeServiceHost.removeStatusCallback(mConnectionStatusCallback);
    }

    @Override
    public void onDataEvent(DataEvent evt) {
        super.onDataEvent(evt);
        if (!isModeActive()) {
            return;
        }

        Object typeObj = evt.mTypeObj;
        DataEvent.DataEventKind kind = evt.mKind;
        switch (kind) {
            case SymbolInfo:
                // Only loads details that are still missing, such as when the key was not ready at
                // the symbol change.
                if (mSymbolInfo == null) {
                    updateSymbolInfo();
                }
                break;
        }
    }

    protected void clearSymbol() {
        // mSymbolInfo is dropped together with the key; mSymbolID is always reset, so the same ID
        // can be loaded again.
        if (mSymbolKey != null) {
            mHost.SymbolSvc().release(mSymbolKey);
            mSymbolKey = null;
            mSymbolInfo = null;
        }
        mSymbolID = "";
    }

    @Override
    protected void onSymbolIDChange(String symbolID, String listID, String chagSrc) {
        // listID and the change source are stored before the equality check, so they update even
        // when the symbol stays the same.
        super.onSymbolIDChange(symbolID, listID, chagSrc);
        mListID = listID;
        mSymbolChangeSrc = chagSrc;
        if (mSymbolID.equals(symbolID)) {
            return;
        }
        clearSymbol();

        mSymbolID = symbolID;
        // The key is taken even before the view exists, but details are read only once it does.
        mSymbolKey = mHost.SymbolSvc().getSymbolKey(mSymbolID);
        if (mView != null) {
            updateSymbolInfo();
        }
        // The page is blanked and status views hidden before refreshing, so content of the
        // previous symbol is not shown; this is skipped while the views do not exist.
        if (mWebView != null && mStatusViewController != null) {
            mWebView.loadUrl("about:blank");
            mStatusViewController.hideAll();
        }
        if (isModeActive()) {
            onRefresh();
        }
    }

    public void updateSymbolInfo() {
        // Returns without change when there is no key or it is still not ready after refresh,
        // leaving mSymbolInfo as it was.
        if (mSymbolKey == null) {
            return;
        }
        mSymbolKey.refresh();
        if (!mSymbolKey.isReady()) {
            return;
        }
        mSymbolInfo = mSymbolKey.getStockDetail();
    }

    protected void bindWebView() {
        mWebView = (WebView) mView.findViewById(SymbolResources.IdRes.id_mode_symbol_web_view);

        mWebView.setWebChromeClient(createChromeClient());
    }


    /**
     * The WebView is destroyed, not just dropped, and the listID and change source are cleared
     * with the views.
     */
    protected void releaseViews() {
        mStatusViewController = null;
        mProgressBar = null;
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        mConnectionStatusCallback = null;
        mListID = null;
        mSymbolChangeSrc = null;
    }


    protected SpotConnectionManager.StatusChangeListener createConnectionCallback() {
        return new SpotConnectionManager.StatusChangeListener() {

            @Override
            public void onStatusChange(Object sender, String connectionID, SpotConnectionManager.SpotStatus status,
                                       ConnectionInfo connectionInfo) {
                // Statuses that are not connected are ignored; each connected status triggers
                // onRefresh.
                if (!SpotConnectionManager.SpotStatus.isConnectedState(status)) {
                    return;
                }
                onRefresh();
            }
        };
    }

    protected WebChromeClient createChromeClient() {
        WebChromeClient c = new android.webkit.WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar is shown and the WebView made invisible, which keeps its
                // layout space. At 100 the bar is removed from layout and the page is shown; for
                // example, progress 40 shows the bar and hides the page.
                if (newProgress < 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.INVISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }

            }
        };
        return c;
    }
}
