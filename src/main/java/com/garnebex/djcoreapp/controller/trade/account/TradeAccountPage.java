/*
 * A fragment page that builds one TradeAccControllerImpl the first time its content view is
 * created, initialising it with whatever params setParam stored, and shows the controller's root
 * view. Params set later go straight to show. Back presses are answered by isShowing, and
 * destruction calls refresh.
 */
package com.garnebex.djcoreapp.controller.trade.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.DJPageFragment;

public class TradeAccountPage extends DJPageFragment {

    /**
     * May stay null; init then shows the default root screen.
     */
    protected AttachViewParams mParam = null;
    protected ViewController mTradeAccViewController;

    public void setParam(AttachViewParams attachViewParams) {
        mParam = attachViewParams;
        if (mTradeAccViewController != null) {
            mTradeAccViewController.show(mParam);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Reusing the existing controller keeps its stacked screens when the content view is
        // created again.
        if (mTradeAccViewController == null) {
            mTradeAccViewController = new TradeAccControllerImpl();
            mTradeAccViewController.init(getActivity(), mParam);
        }
        return mTradeAccViewController.getView();
    }

    @Override
    protected int getContainerId() {
        return 0;
    }

    @Override
    protected String getPageTag() {
        return "TradeAccountPageContainer";
    }

    @Override
    public boolean onBackPressed() {
        // Not handled if back arrives before createContentView has built the controller.
        return mTradeAccViewController != null && mTradeAccViewController.isShowing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTradeAccViewController != null) {
            mTradeAccViewController.refresh();
        }
    }
}
