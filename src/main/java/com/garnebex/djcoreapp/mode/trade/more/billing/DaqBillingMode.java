/*
 * Shows the billing pages as a mode. The billing helper from BillingConfigManager holds the stack
 * of billing views, and this mode binds that helper to its host, shows whichever view is current,
 * and passes lifecycle, back, action and configuration events on to that view. onCreate registers
 * for configuration callbacks and onDestroy unregisters them. onCreateModeView records the
 * container and attach flag that onVisible later uses to re-place the view. onActive turns the
 * host's active and foreground flags into calls to onVisible or onInVisible.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.controller.billing.BillingController;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqBillingMode extends DalnoRoBase implements ConfigurationCallbacks.ConfigurationListener {
    private static final Logger logger = LoggerFactory.getLogger(DaqBillingMode.class);

    /*
     * Mode U/I
     */
    private boolean mIsAttachToRoot = false;
    /**
     * Set in onCreateModeView together with mIsAttachToRoot. onVisible reads it, and dereferences
     * it only when the attach flag is set.
     */
    private ViewGroup mModeContainer;

    /*
     * Model controller
     */
    protected BillingModeBase mBillingHelper;
    protected int mCurrentOrientation;

    public DaqBillingMode(Context context, AttributeSet attribute) {
        super(context, attribute);

        // The helper is shared through the config manager. The cast here, and the cast to
        // BillingController in onVisible, require the helper to be both types at runtime.
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
    }

    /********************************* Override functions *********************************/
    @SuppressWarnings("deprecation")
    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    protected void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);

        // Paired with the unregister at the end of onDestroy. Without it, onConfigurationChanged
        // never reaches the current billing view.
        ConfigurationCallbacks.register(this);
        mCurrentOrientation = FullScreenHelper.getActivity().getRequestedOrientation();
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        View view = null;

        mIsAttachToRoot = attachToRoot;
        mModeContainer = container;

        // The host is bound before any view is read, so the helper works against this mode's host.
        mBillingHelper.bindModeHost(mHost);

        // The current view is read before createRootView, so mView is the view the helper held
        // beforehand, and it may be null. It is added to the container only when attaching to root
        // and when it differs from the root just created. Later calls return the cached view and
        // leave the container alone.
        if (mView == null) {
            mView = mBillingHelper.getCurrentBillingView();

            TradeBillingViewControllerBase billingView = mBillingHelper.createRootView();

            if (attachToRoot && mView != null && mView != billingView) {
                container.addView(mView);
            }

        }

        view = mView;
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The base teardown runs first. The current billing view then gets onDestroy2, and the
        // helper refreshes its state before the callbacks are dropped.
        TradeBillingViewControllerBase billingView = mBillingHelper.getCurrentBillingView();
        if (billingView != null) {
            billingView.onDestroy2();
        }

        if (mBillingHelper != null) {
            mBillingHelper.refreshBillingState();
        }

        ConfigurationCallbacks.unregister(this);
    }

    @Override
    protected void onActive(boolean active, boolean inForeground) {
        logger.info("onActive {} {} {}", active, inForeground, getModeName());

        mIsActive = active;
        mInForeground = inForeground;

        // Nothing happens without a current billing view. Only the two matching pairs act: active
        // and in foreground shows the view, and neither hides it. A mixed pair, such as active but
        // in background, leaves the view as it is.
        if (mBillingHelper.getCurrentBillingView() != null) {
            if (mIsActive && mInForeground) {
                onVisible();
            } else if (!mIsActive && !mInForeground) {
                onInVisible();
            }
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // Portrait is requested before the view restarts, so the view's own onStart2 finds a
        // portrait request.
        FullScreenHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mBillingHelper.bindModeHost(mHost);

        // mView is re-read because the helper may have pushed or popped views since the last call.
        mView = mBillingHelper.getCurrentBillingView();
        if (mView != null) {
            ((TradeBillingViewControllerBase) mView).onStart2();
            ((TradeBillingViewControllerBase) mView).setTradeOrderActiveAccount(ActiveAccountManager.getActiveAccount());

            // The container is cleared and refilled only for the root view (no billing view
            // stacked) and the first billing view; deeper views are managed by the helper and not
            // reattached here.
            if (mIsAttachToRoot && mBillingHelper.getBillingViewCount() <= 1) {
                mModeContainer.removeAllViews();

                ViewUtils.attachView(mModeContainer, mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

            ((BillingController) mBillingHelper).logPageView((TradeBillingViewControllerBase) mView);
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();

        FullScreenHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Pauses the view this mode showed; a report pushed since (opened on the billing page,
        // which starts it) is not this mode's to pause.
        if (mView != null) {
            ((TradeBillingViewControllerBase) mView).onPause();
        }
    }

    @Override
    public boolean onBackPressed() {
        // isCustomToolbar is called for its effect. In this package's native controller it does
        // the close and back handling, and its result decides whether the press is consumed.
        // Without a current view, the base class handles the press.
        mView = mBillingHelper.getCurrentBillingView();
        if (mView != null) {
            return ((TradeBillingViewControllerBase) mView).isCustomToolbar();
        }

        return super.onBackPressed();
    }

    @Override
    public void onDataEvent(DataEvent event) {
        super.onDataEvent(event);
    }

    @Override
    protected Object onAction(ModeEvent event, Object requester, List<?> params, Object data) {
        switch (event) {
            case ModeUserObject:
                // The trade page hands on either its TradeParams or, from its tab bar, the bare
                // product type; only TradeParams start a billing mode. Other event types are
                // ignored and null is always returned.
                if (data instanceof TradeParams) {
                    mBillingHelper.startTradeMode((TradeParams) data);
                }
                break;
        }

        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The change is passed on only while a billing view exists. Otherwise it is ignored.
        TradeBillingViewControllerBase billingView = mBillingHelper.getCurrentBillingView();
        if (billingView != null) {
            billingView.onConfigurationChanged(newConfig);
        }
    }
}
