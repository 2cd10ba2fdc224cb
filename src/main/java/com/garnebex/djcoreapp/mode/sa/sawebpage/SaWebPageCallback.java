/*
 * Entry points for opening an SA web page by URL and API id, and for setting the host that
 * receives its results and the URL it shows.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.content.Context;

import com.garnebex.djcore.mode.ModeWindowListener;

/**
 * 此為SaWebPage對外的控制介面
 */
public interface SaWebPageCallback {
    void openWebPage(Context context, String url, String apiID);

    /**
     * 設置ModeHost
     *
     * @param modeWindowListener 負責接收回傳
     */
    void setModeHost(ModeWindowListener modeWindowListener);

    /**
     * 重新指定SA網址
     *
     * @param url 網址
     */
    void setUrl(String url);
}
