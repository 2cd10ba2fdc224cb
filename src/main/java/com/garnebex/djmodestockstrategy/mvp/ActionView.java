package com.garnebex.djmodestockstrategy.mvp;

import android.view.View;

/**
 * 工具列動作共用介面
 */
public interface ActionView {

    /**
     * 顯示 ActionBar。
     */
    void show();

    /**
     * 新增 Action Item。
     *
     * @param tag      每個 Item 的唯一 ID
     * @param title    顯示在 Item UI Resource 上的字串
     * @param listener click listener
     */
    void addItem(String tag, CharSequence title, View.OnClickListener listener);

    /**
     * 清除所有 Action Item
     */
    void clear();

    /**
     * 依據 Item 唯一 ID 刪除本來就已經擺在 ActionBar 上面的 Item。
     *
     * @param tag id
     */
    void removeItem(String tag);

    /**
     * Shows the page's loading indicator while a request runs.
     */
    void showLoading();

    /**
     * Hides the loading indicator again.
     */
    void hideLoading();

    /**
     * Tells the user a request failed, with the given message.
     */
    void showErrorMessage(String message);

    /**
     * Shows a failed request with a retry choice; retry is called when the user chooses it.
     */
    void showRetryDialog(String message, String title, View.OnClickListener retry);
}
