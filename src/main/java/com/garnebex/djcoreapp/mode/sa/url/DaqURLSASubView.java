/*
 * Shows an SA page in a web view for the URL menu. loadUrl first blanks the view, then rejects
 * URLs that are null, empty or have a null SA server name, refreshes the cookies for the URL, and
 * loads it with the base class's key header. Loading state goes through an optional status helper
 * and is skipped when that helper is absent.
 */
package com.garnebex.djcoreapp.mode.sa.url;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.sa.URLSASubView;
import com.garnebex.djcoreapp.mode.sa.symbol2.SymbolSaLauncher;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

public class DaqURLSASubView extends URLSASubView {

    private TextView mTitleTextView;
    private StatusViewHelper mCommonStatusViewController;

    public DaqURLSASubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void setTitleText(String text) {
        mTitleTextView.setText(text);
    }


    @Override
    protected int getURLSubViewLayoutResource() {
        return AppResources.LayoutRes.layout_daq_url_sa_subview;
    }

    @Override
    protected void loadUrl(String url) {
        // Blanking comes first, so a rejected URL still clears the page that was shown before.
        WebViewReflector.loadUrl(mWebView, "about:blank");

        if (SaApi.isSAURLNullOrEmpty(url) || SaApi.isURLSAServerNameNull(url)) {
            return;
        }

        // Cookies are updated before the request is made, so the load below carries them.
        SymbolSaLauncher.updateCookies(url);

        // mUrl is recorded only for URLs that pass both checks.
        mUrl = url;
        WebViewReflector.loadUrlWithHeaders(mWebView, mUrl, mJDKeyHeader);
    }

    @Override
    public void showLoadingView(boolean show, boolean needShowHint) {
        // With no status helper, show and hide requests are ignored.
        if (mCommonStatusViewController == null) {
            return;
        }
        if (show) {
            mCommonStatusViewController.showLoading();
        } else {
            mCommonStatusViewController.hideAll();
        }
    }
}
