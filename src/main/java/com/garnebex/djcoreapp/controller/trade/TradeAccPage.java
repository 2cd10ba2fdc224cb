/*
 * Deprecated fragment that hosts the shared TradeAccountController. On the first content request
 * it initialises the singleton with the activity and any params, then shows the controller's main
 * dock over a transparent background. Back presses go to the controller, and the controller is
 * released when the fragment is destroyed.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.DJPageFragment;

import java.util.HashMap;

@Deprecated
public class TradeAccPage extends DJPageFragment {

    protected TradeAccountController mTradeAccController = null;
    protected HashMap<String, String> mParams = null;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {

        if(mTradeAccController == null)
        {
            mTradeAccController = TradeAccountController.getInstance();
            mTradeAccController.init(getActivity(), mParams);
        }
        mLayout.setBackgroundColor(Color.TRANSPARENT);
        return mTradeAccController.getMainDock();
    }

    @Override
    protected String getPageTag() {
        return "DJTradeAccPageContainer";
    }

    /**
     * Params are only read the first time createContentView runs, so they must be set before the
     * content view is built.
     */
    public void setParams(HashMap<String, String> params) {
        mParams = params;
    }

    @Override
    protected int getContainerId() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        // Relies on createContentView having already assigned the controller.
        return mTradeAccController.onBackKeyUp();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTradeAccController.release();
    }
}
