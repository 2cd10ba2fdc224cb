package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.view.View;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.mode.ModeWindowListener;

/**
 * View side of the SA page MVP; both web modes implement it through SaWebModeBase.
 */
public interface SaWebView {
    /**
     * 指定頁面名稱
     */
    void setTitle(String title);

    /**
     * View已初始化完畢
     *
     * @return true 已有快取頁面
     */
    boolean isViewInitialized();

    /**
     * 商品類別Sa可切換商品
     *
     * @param visible true can change symbol,false cannot change symbol
     */
    void setChangeSymbolButtonVisible(boolean visible);

    /**
     * WebView是否顯示在螢幕上
     *
     * @return true sa visible
     */
    boolean isWebViewVisible();

    /**
     * 載入網址
     *
     * @param url 網址
     */
    void loadUrl(String url);

    /**
     * 執行JavaScript
     *
     * @param url JavaScript
     */
    void loadJavaScriptUrl(String url);

    /**
     * 清除快取頁面
     */
    void clearViewCache();

    /**
     * Empty狀態
     */
    void showEmpty();

    /**
     * 展示正文
     */
    void showContent();

    /**
     * 附加JavaScriptApi（物件為null時移除）
     *
     * @param api     物件
     * @param apiName 指定變數名稱
     */
    void updateWebViewJavaScriptApi(Object api, String apiName);

    /**
     * 設置WebViewClient客製化參數
     *
     * @param symbolInfo       股號資訊
     * @param listID           清單編號
     * @param symbolChangeSrc  清單來源
     */
    void updateWebViewClient(StockDetail symbolInfo, String listID, String symbolChangeSrc);

    /**
     * 取得Mode的ModeWindowListener
     */
    ModeWindowListener getModeWindowNotify();

    /**
     * 設定Presenter
     *
     * @param presenter Mvp Presenter
     */
    void setPresenter(SaWebPresenter presenter);

    /**
     * 取得View
     */
    View getView();
}
