/*
 * Builds the launcher's single-page screen by inflating one layout, using its root as the pane
 * container, initialising it and showing the pane. Every pane request is answered with a new
 * DJJustLauncherPane, whatever pane type is asked for. The view is inflated only once and then
 * reused. The mode-window, login-state and lifecycle overrides add no behaviour and pass straight
 * to the superclass.
 */
package com.garnebex.djappbase.controller.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.page.PaneLayoutContainer;
import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djcore.mode.DataElem.EPane;
import com.garnebex.djcore.mode.ModeAction;

import java.util.List;

public class LauncherJustPageController extends LauncherPage {

    /**
     * Root view cached after the first inflate, so later createView calls reuse it instead of
     * rebuilding and re-initialising the pane container.
     */
    protected ViewGroup mMainView = null;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflateMainView(inflater, container);
    }

    @Override
    protected DJPaneBase getCustomizedPane(EPane pane) {
        return new DJJustLauncherPane(mContext, mLauncherConfig);
    }

    protected ViewGroup inflateMainView(LayoutInflater inflater, ViewGroup container) {

        // A repeat call returns the cached root and skips initPaneContainer and showPane, so they
        // run once per controller.
        if (mMainView != null)
            return mMainView;

        mMainView = (ViewGroup) inflater.inflate(AppResources.AppLayout.layout_launcher_just_page, container, false);

        // pane container
        mLayout = (PaneLayoutContainer) mMainView;
        initPaneContainer();

        showPane();

        return mMainView;
    }

    @Override
    protected void updateLoginState() {
        super.updateLoginState();
    }

    @Override
    public void onModeWindowNotify(Object sender, ModeAction action, List<?> objects, Object e) {
        // Both handled actions currently do nothing here, so every action falls through to the
        // superclass handler.
        switch (action) {
            case LauncherEditMyFavorite:
                break;

            case LauncherLaunchItem:
                break;

        }
        super.onModeWindowNotify(sender, action, objects, e);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
