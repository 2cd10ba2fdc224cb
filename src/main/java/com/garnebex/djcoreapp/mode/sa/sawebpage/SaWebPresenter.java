package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.view.View;

/**
 * MVP的P層，代表Sa功能的核心
 *
 */
public interface SaWebPresenter {
    /**
     * 取得SA頁面的View
     */
    View getContentView();

    /**
     * 取得SA頁面標題
     *
     * @return title
     */
    String getTitle();

    /**
     * 設定開啟SA頁面參數
     * @param saParams
     */
    void setSaParams(SaWebPageParam saParams);

    /**
     * SaView初始化完畢後呼叫
     */
    void onViewCreated();

    /**
     * Closes the SA page.
     */
    void close();

    /**
     * 按下返回鍵
     */
    void onBackPressed();

    /**
     * ModeHost更新時呼叫
     */
    void updateModeHost();

    /**
     * 頁面可見狀態變更時呼叫
     *
     * @param isVisible 是否可見
     */
    void onSymbolVisibleChanged(boolean isVisible);

    /**
     * 頁面可見狀態變更時呼叫
     *
     * @param isVisible 是否可見
     */
    void onSessionVisibleChanged(boolean isVisible);

    /**
     * 頁面可見狀態變更時呼叫
     *
     * @param isVisible 是否可見
     */
    void onContainerVisibleChanged(boolean isVisible);

    /**
     * 切換上/下檔商品資訊
     *
     * @param changeSymbolDirection 1 下一檔；-1 前一檔
     */
    void changeSymbol(int changeSymbolDirection);
}
