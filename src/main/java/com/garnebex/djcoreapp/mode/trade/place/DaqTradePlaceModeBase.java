/*
 * Shared base for the order-entry modes. It inflates one order-screen controller, sets it to the
 * subclass's product type and starts or stops it as the mode activates. It routes mode events to
 * the controller. A trade account that arrives while the mode is hidden is held as pending and
 * applied on the next onVisible. The controller is created once in onCreateView and destroyed
 * through release() from onDestroy.
 */
package com.garnebex.djcoreapp.mode.trade.place;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryUtils;
import com.garnebex.djcoreapp.view.place.orderbox.main.DaqTradeOrderMainControllerV2;
import com.garnebex.djcoretrade.defaults.TradePageHolder;
import com.garnebex.djcoretrade.defaults.TradeParams;

import java.util.List;

public abstract class DaqTradePlaceModeBase extends DalnoRoBase {

    /**
     * The controller is the inflated root view itself. It stays null until onCreateView, so each
     * use checks for null.
     */
    protected DaqTradeOrderMainControllerV2 mTradeScreenController = null;
    /**
     * This field and mIsSetTradeAccountDirty hold the latest account received while the mode was
     * not visible.
     */
    protected TradeAccount mToOrderActiveAccount = null;
    protected boolean mIsSetTradeAccountDirty = false;

    public DaqTradePlaceModeBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaqTradePlaceModeBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflation happens only once; later calls return the same view and controller.
        if (mView == null) {
            mView = inflater.inflate(AppResources.LayoutRes.layout_trade_order_main, container, false);
            // The cast requires the root of layout_trade_order_main to be a
            // DaqTradeOrderMainControllerV2.
            mTradeScreenController = (DaqTradeOrderMainControllerV2) mView;
            mTradeScreenController.setModeHost(this.mHost);
            mTradeScreenController.create();

            setControllerTradeType(getTradeType());
        }

        return mView;
    }

    protected abstract ProductType getTradeType();

    protected void setControllerTradeType(ProductType tradeType) {
        // A null type leaves the controller's current trade type unchanged.
        if (tradeType == null) return;

        mTradeScreenController.setTradeType(tradeType);
    }

    @Override
    public boolean onBackPressed() {
        // Before the view exists this returns false; afterwards the controller's isCustomToolbar
        // result is the back-handled flag.
        return mTradeScreenController != null ? mTradeScreenController.isCustomToolbar() : false;
    }

    @Override
    protected void onActive(boolean host, boolean self) {
        super.onActive(host, self);

        if (mTradeScreenController != null) {
            // The controller starts only when host and self are both active, and stops only when
            // both are inactive; mixed states leave it as it is.
            if (host && self)
                mTradeScreenController.start();
            else if (!host && !self)
                mTradeScreenController.stop();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if(mIsSetTradeAccountDirty) {
            applyActiveAccount(mToOrderActiveAccount);
        }

        // TradePageHolder's type is one-shot: it is forwarded and then cleared to null so it
        // applies once, and None is ignored.
        ProductType setTradeType = TradePageHolder.getCurrentTradeType();
        if(setTradeType != null && setTradeType != ProductType.None) {
            TradeQueryUtils.setFullscreenTradeType(setTradeType);
            TradePageHolder.setCurrentTradeType(null);
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * The controller reference is not set to null after destroy(), so the null checks elsewhere
     * still pass.
     */
    protected void release() {
        if (mTradeScreenController != null) {
            mTradeScreenController.destroy();
        }
        resetPendingAccount();
    }

    private void resetPendingAccount() {
        mToOrderActiveAccount = null;
        mIsSetTradeAccountDirty = false;
    }

    @Override
    protected Object onAction(ModeEvent action, Object sender, List<?> data, Object userObject) {
        switch (action) {
            case ShowOptionPopupMenu:
                if (mTradeScreenController != null)
                    mTradeScreenController.attachView((View) userObject);
                break;

            case ModeUserObject:
                // Only TradeParams matching this page, as judged by isAcceptedOption, reach the
                // controller; other objects are ignored here.
                if (userObject != null && userObject instanceof TradeParams) {
                    TradeParams option = (TradeParams) userObject;
                    if (isAcceptedOption(option)) {
                        applyOpenTradePageOption(option);
                    }
                }
                break;

            case SetTradeAccount:
                // When visible, the account is applied at once; otherwise it is stored, and a
                // later account replaces an earlier pending one.
                TradeAccount activeAccount = (TradeAccount) userObject;

                if(mIsVisible) {
                    applyActiveAccount(activeAccount);
                } else {
                    mToOrderActiveAccount = activeAccount;
                    mIsSetTradeAccountDirty = true;
                }
                break;

            case LeaveTrade:
                if(mTradeScreenController != null) {
                    mTradeScreenController.reset();
                }
                break;
        }

        // Every event, handled or not, is also passed to the superclass, whose result is returned.
        return super.onAction(action, sender, data, userObject);
    }

    protected boolean isAcceptedOption(TradeParams option) {
        if (option == null)
            return false;

        // EmgStock 也由 Stock 頁面接受；None 則任何頁面都接受
        if( option.mTradeType == ProductType.EmgStock && getTradeType() == ProductType.Stock ||
                option.mTradeType == ProductType.None)
            return true;

        // For example, a Future option on the Stock page returns false, an EmgStock option on the
        // Stock page returns true, and a None option returns true on any page.
        return option.mTradeType == getTradeType();
    }

    protected void applyOpenTradePageOption(TradeParams option) {
        if (option != null && mTradeScreenController != null)
            mTradeScreenController.setOpenTradePageOption(option);
    }

    protected void applyActiveAccount(TradeAccount activeAccount){
        if(activeAccount != null && mTradeScreenController != null) {
            mTradeScreenController.setTradeOrderActiveAccount(activeAccount);
            // Pending state is cleared only after a real apply. If the controller or account is
            // null, the dirty flag stays set and onVisible retries.
            mToOrderActiveAccount = null;
            mIsSetTradeAccountDirty = false;
        }
    }
}
