/*
 * Keeps a pool of inflated news content pages so a page can be reused instead of inflated each
 * time. obtainView moves a view from the unused list to the used list, or inflates a new one when
 * none is free. releaseView moves it back after resetting its tags and blanking its web view, but
 * only while the unused list holds fewer than mMaxSize views. Each page keeps its state in view
 * tags: a wrapper, a token, a title and flags. On pull-to-refresh, the listener passes the token
 * to the toolbar event handler.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper2;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NewsContentView Pool implementation
 */
public class NewsContentViewPool {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    public static final String EMPTY_URL = "about:blank";

    // Vector 中所有內建方法都有做同步化。
    Vector<View> mUsedViews;
    /**
     * mMaxSize caps only this list; the used list grows with each obtainView call that finds no
     * free view.
     */
    Vector<View> mUnusedViews;

    protected int mMaxSize;
    protected Context mContext;
    protected NewsContentView mViewPager;
    private NewsContentView.ToolbarClickListener mEventHandler;

    private final String TAG = this.getClass().getSimpleName();

    public NewsContentViewPool(Context aContext, int aMaxSize, NewsContentView aViewPager) {
        mContext = aContext;
        mMaxSize = aMaxSize;
        mViewPager = aViewPager;
        mUnusedViews = new Vector<>();
        mUsedViews = new Vector<>();
    }

    public void initPool() {
        // Adds only the missing views whenever the pool is short, so the pool is filled up to
        // mMaxSize.
        if (mUnusedViews.size() < mMaxSize) {
            logger.debug("{}, initUnusedViews", TAG);
            // For example, with mMaxSize 3 and one view already unused, i runs from 1 to 2 and two
            // views are inflated.
            for (int i = mUnusedViews.size(); i < mMaxSize; i++) {
                mUnusedViews.add(createView());
            }
        }
        logger.debug("{}, initUnusedViews, size={}, mMaxSize={}", TAG, mUnusedViews.size(), mMaxSize);
    }

    /**
     * 從池中取得View進行處理，並記錄為使用中；池中沒有時建立新的View。
     *
     * @return View
     */
    public View obtainView() {
        View v;
        // The first unused view is taken, so views leave in the order they entered the list. When
        // none is free, a freshly inflated and reset view is tracked as used beyond the pool size.
        if (mUnusedViews.size() > 0) {
            // 從第一個取得未使用的 View
            v = mUnusedViews.get(0);
            mUnusedViews.remove(v);
            mUsedViews.add(v);
        } else {
            v = createView();
            mUsedViews.add(v);
        }
        logger.debug("{}, getNewsContentInnerView, mUsedViews.size={}", TAG, mUsedViews.size());
        return v;
    }

    /**
     * 取得使用中View List
     *
     * @return Vector<View>
     */
    public Vector<View> getUsedViews() {
        // The live Vector is returned, so changes made by the caller change the pool itself.
        return mUsedViews;
    }

    /**
     * 取得未使用View List
     *
     * @return Vector<View>
     */
    public Vector<View> getUnusedViews() {
        return mUnusedViews;
    }


    public View releaseView(View aView) {
        // Title and token are read before the reset so the log shows the page's own values. Both
        // tags must hold Strings, or the casts throw ClassCastException.
        String title = (String) aView.getTag(AppResources.IdRes.id_news_newscontent_view_data_title);
        String token = (String) aView.getTag(AppResources.IdRes.id_news_newscontent_view_data_token);
        mUsedViews.remove(aView);
        logger.debug("{}, release, mUnusedViews.size()={}", TAG, mUnusedViews.size());
        // When the unused list is already full, the view is dropped from both lists without a
        // reset, and the caller still gets it back. For example, with mMaxSize 3 and three unused
        // views, a fourth released view is not kept.
        if (mUnusedViews.size() < mMaxSize) {
            resetView(aView);
            mUnusedViews.add(aView);
        }
        logger.debug("{}, release, title={}, token={} mUnusedViews.size = {}", TAG, title, token, mUnusedViews.size());
        return aView;
    }

    /**
     * 清除所存的數據
     */
    protected void resetView(View aView) {
        // Restores the defaults declared at the end of this class, so a reused page has an empty
        // title and token; the empty token makes its refresh listener stop early.
        aView.setTag(AppResources.IdRes.id_news_newscontent_view_data_token, DEFAULT_VALUE_TOKEN);
        aView.setTag(AppResources.IdRes.id_news_newscontent_view_data_title, DEFAULT_VALUE_TITLE);
        aView.setTag(AppResources.IdRes.id_news_newscontent_view_data_isupdate, DEFAULT_VALUE_IS_UPDATE);
        aView.setTag(AppResources.IdRes.id_news_newscontent_view_data_is_share_link_support, DEFAULT_VALUE_IS_SHARE_LINK_SUPPORT);
        aView.setTag(AppResources.IdRes.id_news_newscontent_view_data_share_guid, DEFAULT_VALUE_SHARE_GUID);
        aView.setTag(AppResources.IdRes.id_news_newscontent_view_data_isvalid, DEFAULT_VALUE_IS_VALID);

        NewsContentWebView view = (NewsContentWebView) aView.findViewById(AppResources.IdRes.id_news_content_webview);
        logger.debug("{}, resetView", TAG);
        // Loading about:blank clears the previous article from the web view. The child found under
        // id_news_content_webview must be a NewsContentWebView, or the cast fails.
        WebViewReflector.loadUrl(view, EMPTY_URL);
    }

    /**
     * 建立View，及設置TAG
     *
     * @return View
     */
    protected View createView() {
        // Inflated with no parent, so the caller attaches the page. The root must be a ViewGroup
        // because it is cast to one for the wrapper.
        View view = View.inflate(mContext, getLayoutId(), null);
        // Apply background
        applyBackground(view);
        // Setup for refresh action
        if (view instanceof SwipeRefreshLayout) {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view;
            refreshLayout.setOnRefreshListener(createRefreshListener(refreshLayout));
        } else {
            logger.error("createView ： 未取得SwipeRefreshLayout 下拉更新功能將會無法使用");
        }
        NewsContentViewWrapper viewWrapper = createWrapper((ViewGroup) view);
        // Set tags
        view.setTag(AppResources.IdRes.id_news_newscontent_view_data_wrapper, viewWrapper);
        // Apply event listener, if exists
        if (mEventHandler != null) {
            viewWrapper.setEventHandler(mEventHandler);
        }
        resetView(view);
        return view;
    }



    protected int getLayoutId() {
        return AppResources.LayoutRes.layout_news_content_pager_page;
    }

    /**
     * 取得NewsContentViewWrapper
     *
     * @return NewsContentViewWrapper
     * @see NewsContentViewWrapper
     */
    protected NewsContentViewWrapper createWrapper(ViewGroup aRoot) {
        return new NewsContentViewWrapper(aRoot, mViewPager, mContext);
    }

    protected void applyBackground(View aView) {
        // apply background
        PaintDrawable newsContent = new PaintDrawable();
        newsContent.setShape(new RectShape());
        // The shader is rebuilt each time the drawable is resized, reading the theme colors again
        // on every rebuild.
        newsContent.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                ThemeManager themeManager = ThemeManager.getInstance();
                ColorPair colorBg = themeManager.getUiColor(AppResources.ColorRes.color_NEW_NewsContentBG);
                ColorPair colorSepBg = themeManager.getUiColor(AppResources.ColorRes.color_NEW_NewsContentSepBG);
                // The horizontal gradient blends from the separator color at each edge to the page
                // background over the outer 2% on each side. At width 1000 that covers 0 to 20 px
                // and 980 to 1000 px, with plain background between.
                Shader rtn = new LinearGradient(0, 0, width, 0,
                        new int[]{colorSepBg.background, colorBg.background, colorBg.background, colorSepBg.background},
                        new float[]{0.0f, 0.02f, 0.98f, 1.0f}, Shader.TileMode.REPEAT);
                return rtn;
            }
        });
        ViewUtils.setBackground(aView, newsContent);
    }
    public void clearPool() {
        // Both lists are emptied without resetting any view, so pages still on screen are no
        // longer tracked. A later releaseView can still add such a page to the unused list.
        mUnusedViews.clear();
        mUsedViews.clear();

    }
    // ===============================================================================
    //  Event Handling
    // ===============================================================================
    void setEventHandler(NewsContentView.ToolbarClickListener aListener) {
        mEventHandler = aListener;
    }

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener(final SwipeRefreshLayout aRefreshLayout) {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The built-in spinner is stopped at once; progress is shown instead through the
                // wrapper's showLoading.
                aRefreshLayout.setRefreshing(false);
                // The tags are read from the refresh layout itself, which is the page root that
                // createView tags. An empty token, as after resetView, ends the refresh here.
                String token = NewsHelper2.asString(aRefreshLayout.getTag(AppResources.IdRes.id_news_newscontent_view_data_token));
                if (DjHelper.isNullOrEmpty(token)) {
                    logger.error("onRefresh ： Token為Null");
                    return;
                }
                Object wrapperTag = aRefreshLayout.getTag(AppResources.IdRes.id_news_newscontent_view_data_wrapper);
                if (wrapperTag instanceof NewsContentViewWrapper) {
                    NewsContentViewWrapper viewWrapper = (NewsContentViewWrapper) wrapperTag;
                    viewWrapper.showLoading();
                } else {
                    logger.warn("onRefresh ： 取得不到NewsContentViewWrapper 無法顯示進度條");
                }
                if (mEventHandler != null) {
                    mEventHandler.dispatchButtonClick(token);
                } else {
                    logger.error("onRefresh ： 未取得EventHandler 無法處理Refresh");
                }
            }
        };
    }

    // ===============================================================================
    //  Setting Value
    // ===============================================================================
    protected static final String DEFAULT_VALUE_TITLE = "";
    /**
     * resetView writes these defaults on creation and on each reuse. DEFAULT_VALUE_IS_VALID is
     * true, so a reset page starts out flagged valid.
     */
    protected static final String DEFAULT_VALUE_TOKEN = "";
    public static final boolean DEFAULT_VALUE_IS_UPDATE = false;
    public static final boolean DEFAULT_VALUE_IS_SHARE_LINK_SUPPORT = false;
    public static final String DEFAULT_VALUE_SHARE_GUID = "";
    public static final boolean DEFAULT_VALUE_IS_VALID = true;
}
