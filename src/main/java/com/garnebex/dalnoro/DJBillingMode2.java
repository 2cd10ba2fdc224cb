/*
 * Presents the view supplied by a shared BillingModeBase helper, taken from BillingConfigManager,
 * as a mode page. onCreateModeView marks the mode as created, remembers the container and attach
 * flag and binds the host. Later active and foreground changes go through innerOnActive to start
 * or pause whichever view the helper currently returns. onDestroy clears the created flag and asks
 * the helper to refresh its billing state, and ModeUserObject actions hand TradeParams to the
 * helper.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJBillingMode2 extends DalnoRoBase {

    private static final Logger logger = LoggerFactory.getLogger(DJBillingMode2.class);
    protected boolean mIsAttachToRoot = false;
    protected ViewGroup mModeContainer;
    protected BillingModeBase mBillingHelper;

    public DJBillingMode2(Context context) {
        super(context);
        // The helper is fetched and cast in each constructor, so it is set before any lifecycle
        // callback; the cast requires the configured helper to be a BillingModeBase.
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
    }

    public DJBillingMode2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean isAttachToRoot) {
        mBillingHelper.setModeCreated(true);

        // The attach flag and container are kept so onViewVisible can later re-add the view to the
        // same container.
        mIsAttachToRoot = isAttachToRoot;
        mModeContainer = container;
        mBillingHelper.bindModeHost(mHost);
        // The view is fetched and attached only once; with isAttachToRoot it fills the container
        // with MATCH_PARENT in both directions.
        if (mView == null) {
            mView = mBillingHelper.getCurrentBillingView();
            if (isAttachToRoot) {
                ViewUtils.addView(container, mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }

        return mView;
    }

    @Override
    protected void onActive(boolean isActive, boolean inForeground) {
        super.onActive(isActive, inForeground);
        innerOnActive(isActive, inForeground);
    }

    protected void innerOnActive(boolean isActive, boolean inForeground) {
        // Nothing happens while the helper has no current view; both flags true shows it, both
        // false hides it, and mixed states do nothing.
        if (mBillingHelper.getCurrentBillingView() != null) {
            if (isActive && inForeground) {
                onViewVisible();
            } else if (!isActive && !inForeground) {
                onViewInVisible();
            }
        }
    }

    protected void onViewVisible() {
        super.onVisible();
        mBillingHelper.bindModeHost(mHost);
        // The host is rebound and the current view re-read on every show, so mView follows
        // whichever view the helper returns now rather than the one from onCreateModeView.
        mView = mBillingHelper.getCurrentBillingView();
        // The view must be a TradeBillingViewControllerBase; it is started first and then given
        // the active account from ActiveAccountManager.
        if (mView != null) {
            ((TradeBillingViewControllerBase) mView).onStart2();
            ((TradeBillingViewControllerBase) mView).setTradeOrderActiveAccount(ActiveAccountManager.getActiveAccount());
            // When attached and the helper reports exactly one billing view, the container is
            // emptied and that view is re-added at full size.
            if (mIsAttachToRoot && mBillingHelper.getBillingViewCount() == 1) {
                mModeContainer.removeAllViews();
                ViewUtils.addView(mModeContainer, mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    protected void onViewInVisible() {
        super.onInVisible();
        // Pauses the helper's current view, again re-read rather than taken from the stored field.
        mView = mBillingHelper.getCurrentBillingView();
        if (mView != null) {
            ((TradeBillingViewControllerBase) mView).onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingHelper.setModeCreated(false);
        if (mBillingHelper != null) {
            mBillingHelper.refreshBillingState();
        }
    }

    @Override
    protected Object onAction(ModeEvent itemAction, Object itemObj, List<?> list, Object mapObj) {
        switch (itemAction) {
            case ModeUserObject:
                // ModeUserObject requires mapObj to be a TradeParams, which starts the helper's
                // trade mode; the action still reaches the base class afterwards.
                mBillingHelper.startTradeMode((TradeParams) mapObj);
                break;
        }
        return super.onAction(itemAction, itemObj, list, mapObj);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
