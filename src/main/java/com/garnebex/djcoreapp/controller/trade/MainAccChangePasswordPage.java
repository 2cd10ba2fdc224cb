/*
 * Shows a password-change screen as a page fragment, taking its content view from the app-wide
 * home-view factory, starting it, and passing back presses to it.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djcoreapp.controller.trade.modifypassword.ModifyPasswordViewController;

public class MainAccChangePasswordPage extends DJPageFragment {

    private ModifyPasswordViewController mMainAccModifyPasswordView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The cast assumes the app's home view is a ModifyPasswordViewController; any other type
        // throws ClassCastException here. The view is started before it is returned as content.
        mMainAccModifyPasswordView = (ModifyPasswordViewController) BaseApp.getInstance().createHomeView(this.getActivity());
        mMainAccModifyPasswordView.start();
        return mMainAccModifyPasswordView;
    }

    @Override
    protected int getContainerId() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        // Not handled if back arrives before createContentView has built the view.
        return mMainAccModifyPasswordView != null && mMainAccModifyPasswordView.onBackPressed();
    }

    @Override
    protected String getPageTag() {
        // A fixed string that identifies this page to the page framework.
        return "DJMainAccChangePasswordPageContainer";
    }
}
