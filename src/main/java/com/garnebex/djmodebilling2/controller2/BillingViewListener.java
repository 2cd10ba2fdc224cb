package com.garnebex.djmodebilling2.controller2;

import android.view.KeyEvent;
import android.view.View;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djmodebilling2.view.controller.TradeBillingFooterController;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.HashMap;

/**
 * 交易下單 View(也就是 View Manager)回傳通知的 Listener
 *
 */
public interface BillingViewListener {

    /**
     * View 所需要的 Controller 準備好
     *
     */
    void onStart2();

    /**
     * View 生命週期的 onPause
     *
     */
    void onPause();

    /**
     * View 生命週期的 onStop
     *
     */
    void onStop2();

    /**
     * 重置 query
     *
     */
    void resetQuery();

    /**
     * 切換帳號
     *
     * @param tradeAccount 新切換的帳號
     */
    void onAccountChanged(TradeAccount tradeAccount);

    /**
     * 設定篩選與底部資訊的 Controller
     *
     * @param filterController 篩選 Controller
     * @param footerController 底部資訊 Controller
     */
    void setControllers(BillingFilterControllerBase filterController,
                        TradeBillingFooterController footerController);

    /**
     * 收到資料的通知
     *
     * @param data  交易下單的相關物件
     * @param type  類型
     */
    void onDataLoaded(Object data, Object type);

    /**
     * 套用篩選條件
     *
     * @param hashs     篩選條件
     * @param refresh   是否更新
     */
    void applyFilter(HashMap<String, String> hashs, boolean refresh);

    /**
     * 顯示網路錯誤畫面，或隱藏無資料畫面
     *
     * @param isNetError    是否網路發生錯誤
     * @param refresh       是否需要重新整理
     */
    void showNoDataState(boolean isNetError, boolean refresh);

    /**
     * View 接收抓到 View 裡實體鍵盤的 KeyEvent 事件
     *
     * @param keyCode   按鍵代碼
     * @param event     事件
     * @return          true/false
     */
    boolean onKeyEvent(int keyCode, KeyEvent event);

    /**
     * View 接收 onDestroy 通知
     *
     */
    void onDestroy2();

    /**
     * View 接收 onRefresh
     *
     * @param tradeAccount  選擇的帳號資訊
     */
    void onAccountRefresh(TradeAccount tradeAccount);

    /**
     * View 接收設置顯示讀取中動畫
     *
     * @param isShow    是否顯示讀取中動畫
     */
    void showLoading(boolean isShow);

    /**
     * 設定是否已顯示錯誤訊息
     *
     * @param isPopupErrMsg 是否已顯示錯誤訊息視窗
     */
    void setPopupErrMsg(boolean isPopupErrMsg);

    /**
     * Zero-based index of the last row currently shown; the base controller always returns 0.
     */
    int getActiveEnd();

    /**
     * Zero-based index of the first row currently shown; the base controller always returns 0.
     */
    int getActiveStart();

    /**
     * 取得 View
     *
     * @return  當前 View
     */
    View getView();

    /**
     * 取得 ViewID
     *
     * @return  view id
     */
    String getViewID();

    /**
     * View 釋放
     *
     */
    void release();

    /**
     * View 接收 onRefresh
     *
     */
    void onRefresh2();

    /**
     * View 接收 onShow
     *
     */
    void onShow3();

    /**
     * 設定是否需要重新啟動 service
     *
     */
    void setNeedRestartService(boolean isNeed);

    /**
     * View 接收 onHide
     *
     */
    void onHide2();

    /**
     * @return      是否已經顯示錯誤訊息
     */
    boolean isPopupErrMsgShown();

    /**
     * View 接收 onClose
     *
     */
    void onClose();
}
