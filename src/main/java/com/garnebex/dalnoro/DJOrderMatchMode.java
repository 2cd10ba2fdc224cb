/*
 * Hosts one of three trade query screens inside a DalnoRoBase mode, picking the layout from the
 * "Style" parameter and treating the inflated root view as a TradeScreenController. Lifecycle
 * callbacks are forwarded to that controller: create once when the view is first built, start and
 * stop as window and mode activity change together, and destroy on teardown. Option-menu and
 * trade-account actions are passed to the controller first, and the base class then handles every
 * action.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcoretrade.base.TradeScreenController;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djmodeordermatch.AppResources;

import java.util.List;

public class DJOrderMatchMode
        extends DalnoRoBase {


    /**
     * Set only when onCreateView first inflates a layout and null before that, so each other
     * callback checks it before use.
     */
    protected TradeScreenController mTradeScreenController = null;

    //==============================================================================================
    // # Interface Implementation
    //==============================================================================================

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The view and controller are built once; later calls return the cached mView without
        // calling create again.
        if (null == mView) {
            TradeParams.TradeMode tradeMode = TradeParams.TradeMode.fromValue(getParameter("Style"));
            switch (tradeMode) {
                case Order:
                    mView = inflater.inflate(AppResources.layout.layout_trade_orderquery, container, false);
                    break;

                case Match:
                    mView = inflater.inflate(AppResources.layout.layout_trade_matchquery, container, false);
                    break;

                case Holding:
                    mView = inflater.inflate(AppResources.layout.layout_trade_holdingquery, container, false);
                    break;

                default:
                    break;
            }

            // The inflated layout root must itself implement TradeScreenController; the host is
            // handed over before create is called.
            mTradeScreenController = (TradeScreenController) mView;
            mTradeScreenController.setModeHost(mHost);
            mTradeScreenController.create();
        }

        return mView;
    }

    @Override
    public boolean onBackPressed() {
        // Reports the back press as handled only when the controller uses a custom toolbar, and
        // false while no view has been built.
        return mTradeScreenController != null ? mTradeScreenController.isCustomToolbar() : false;
    }

    @Override
    protected void onActive(boolean isActiveWnd, boolean isActiveMode) {
        super.onActive(isActiveWnd, isActiveMode);
        if (mTradeScreenController != null) {
            // Start only when both window and mode are active and stop only when both are
            // inactive; mixed states leave the controller as it is.
            if (isActiveWnd && isActiveMode) {
                mTradeScreenController.start();

            } else if (!isActiveWnd && !isActiveMode) {
                mTradeScreenController.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTradeScreenController != null) {
            mTradeScreenController.destroy();
        }
    }

    @Override
    protected Object onAction(ModeEvent action, Object obj, List<?> argv, Object sender) {
        // Both handled actions read their payload from sender, not from obj or argv, and the
        // returned result always comes from the base class.
        switch (action) {
            case ShowOptionPopupMenu:
                if (mTradeScreenController != null) {
                    mTradeScreenController.attachView((View) sender);
                }
                break;

            case SetTradeAccount:
                if (mTradeScreenController != null) {
                    mTradeScreenController.setTradeOrderActiveAccount((TradeAccount) sender);
                }
                break;
        }

        return super.onAction(action, obj, argv, sender);
    }

    //==============================================================================================
    // # Constructor(s)
    //==============================================================================================

    public DJOrderMatchMode(Context context) {
        super(context);
    }

    public DJOrderMatchMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
