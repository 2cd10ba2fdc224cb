package com.garnebex.djcoreapp.controller.trade.account;

import android.view.View;

/**
 * One piece of content with an ID. setData takes a type that each view decides for itself.
 */
public interface ViewContainer {

    /**
     * 取得 view ID
     */
    public String getViewID();

    /**
     * 提供內容物之 view
     */
    public View getView();

    /**
     * 將 view 中資料回收，或是移除
     */
    public void recycle();

    /**
     * 設定資料，交由每個 view 自行實作不同參數
     */
    public void setData(Object data);
}
