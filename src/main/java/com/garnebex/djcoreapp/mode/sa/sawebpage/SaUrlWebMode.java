/*
 * An SA page that loads a plain URL instead of a symbol. It builds and caches its view the same
 * way as the symbol page but has no symbol-switching controls. The view is built once, the WebView
 * client is marked with the URL source, and the presenter is told the view is ready; later builds
 * re-add the cached view.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaUrlWebMode extends SaWebModeBase {
    public static final Logger logger = LoggerFactory.getLogger(SaUrlWebMode.class);

    public SaUrlWebMode(Context context) {
        super(context);
    }

    public SaUrlWebMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaUrlWebMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        if (mPresenter == null) {
            logger.error("onCreateModeView：SaWebPresenter為Null");
            return null;
        }
        if (mView == null) {
            if (mViewCache == null) {
                // Unlike the symbol page, the caller's attachToRoot is passed through. The cache
                // is still taken from container's first child.
                mView = inflater.inflate(AppResources.LayoutRes.layout_sa_url_web_mode, container, attachToRoot);
                mViewCache = container.getChildAt(0);
                //返回按鈕
                mBackBtn = mView.findViewById(AppResources.IdRes.id_sa_url_web_mode_back_button);
                mBackBtn.setOnClickListener(createBackClickListener());
                //標題
                mTitleTextView = mView.findViewById(AppResources.IdRes.id_sa_url_web_mode_title_text_view);
                mTitleTextView.setText(mPresenter.getTitle());
                //狀態頁
                this.mCommonStatusViewController = new StatusViewHelper(this);
                //WebView相關設定
                mWebView = mView.findViewById(AppResources.IdRes.id_sa_url_web_mode_web_view);
                SaApi.initWebViewSetting(mWebView);
                // The client is built after the status helper so it receives a non-null one, and
                // UrlSa tells it this page is not tied to a symbol.
                mWebViewClient = new SaWebViewClient(mContext, mHost, mCommonStatusViewController, SaApi.SaSource.UrlSa);
                mWebView.setWebViewClient(mWebViewClient);
                //通知Presenter頁面初始化完畢
                mPresenter.onViewCreated();
            } else {
                // On the reuse path no listeners are re-wired and onViewCreated is not called
                // again.
                container.addView(mViewCache);
                mView = container;
            }
        }
        return mView;
    }

    @Override
    public void setChangeSymbolButtonVisible(boolean visible) {
        //非商品類型SA，無此功能
    }
}
