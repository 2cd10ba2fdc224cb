/*
 * Hosts a trade order screen as a mode. The screen is inflated once from a layout whose root view
 * is itself the TradeScreenController, which is then given the host and created. Activation starts
 * it, deactivation stops it and destroy releases it. Three mode events are forwarded to it, and
 * every action also goes to the base class.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcoretrade.base.TradeScreenController;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djmodetrade.AppResources;

import java.util.List;

public class DJTradeMode extends DalnoRoBase {

    protected TradeScreenController mTradeScreenController = null;

    public DJTradeMode(Context ctx) {
        super(ctx);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (mView == null) {
            mView = inflater.inflate(AppResources.LayoutIds.layout_trade_order_2, container, false);
            // The cast works only because the inflated root is a TradeScreenController;
            // setModeHost runs before create so that create can use the host.
            mTradeScreenController = (TradeScreenController)mView;
            mTradeScreenController.setModeHost(mHost);
            mTradeScreenController.create();
        }

        return mView;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the screen shows a custom toolbar, and never before the view
        // exists.
        return mTradeScreenController != null ? mTradeScreenController.isCustomToolbar() : false;
    }

    @Override
    protected void onActive(boolean bInactive, boolean bModeView) {
        super.onActive(bInactive, bModeView);
        if (mTradeScreenController != null) {
            // Start when the mode view becomes active, stop when both flags are false; other
            // combinations leave the screen as it is.
            if (bInactive && bModeView) {
                mTradeScreenController.start();
            }
            else if (bInactive == false && bModeView == false) {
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
    protected Object onAction(ModeEvent name, Object sender, List<?> paramList, Object arg) {
        // Each case needs arg of the cast type and drops the event if the view is not built yet;
        // in every case the result comes from the base class.
        switch (name) {
            case ShowOptionPopupMenu:
                if (mTradeScreenController != null) {
                    mTradeScreenController.attachView((View) arg);
                }
                break;
            case ModeUserObject:
                if (mTradeScreenController != null) {
                    mTradeScreenController.setOpenTradePageOption((TradeParams) arg);
                }
                break;
            case SetTradeAccount:
                if (mTradeScreenController != null) {
                    mTradeScreenController.setTradeOrderActiveAccount((TradeAccount)arg);
                }
                break;
        }
        return super.onAction(name, sender, paramList, arg);
    }
}
