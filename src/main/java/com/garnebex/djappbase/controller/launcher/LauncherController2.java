/*
 * Contract for a launcher or other root-screen manager: exposing its view, show/hide and
 * prepare/release lifecycle, back-key handling, login state, configuration readiness, and
 * callbacks for home-page events and app state.
 */
package com.garnebex.djappbase.controller.launcher;

import android.view.View;

import com.garnebex.djcore.base.callbacks.AppStateCallback;
import com.garnebex.djappbase.controller.startup.ResultCallback;

/**
 * 首页 和其他Root的管理器
 */
public interface LauncherController2 {

    View getLauncherView();

    void setIsLogin(boolean isLogin);

    void setHomePageEventListener(ResultCallback callback);

    boolean isConfigReady();

    void show();

    void hide();

    boolean onBackPressed();

    void prepare();

    void release();

    boolean isCustomLauncher();

    void setAppStateNotification(AppStateCallback callback);
}
