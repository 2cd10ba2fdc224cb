/*
 * A variant of the billing page built on DaqBillingMode and its own layout. It forwards
 * Billing-mode trade parameters to the mode, sends account changes to the shared billing helper,
 * and hosts popups in a full-screen holder. Popups are added on attach and removed one by one on
 * detach, so several can be stacked in the holder at once. Event bus registration lasts from
 * onStart to onStop.
 */
package com.garnebex.djcoreapp.controller.billing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.more.billing.DaqBillingMode;
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djmodebilling2.BillingModeBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqBillingPage extends PageBase implements TradeScreenHost,
        ViewAttachListener {

    private Logger logger = LoggerFactory.getLogger(DaqBillingPage.class);

    /**
     * Found by id in onCreatePageView and null before that; while it is null, parameters are
     * logged as wrong instead of forwarded.
     */
    protected DaqBillingMode mBillingMode = null;

    protected FrameLayout mFullScreenHolder = null;

    public DaqBillingPage(String identifier) {
        super(identifier);
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup parentContainer,
                                         boolean attachToRoot) {

        // Only the first call inflates; the mode and holder references are then fixed for the
        // page's lifetime.
        if (mPageView == null) {
            mPageView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.layout_daq_billing_page,
                    parentContainer, attachToRoot);
            mBillingMode = (DaqBillingMode) mPageView.findViewById(AppResources.IdRes.id_billing_mode);
            mFullScreenHolder = (FrameLayout) mPageView.findViewById(AppResources.IdRes.id_trade_fullscreen_holder);
        }

        return mPageView;
    }

    @Override
    public void setActiveTradeType(ProductType dayTrade) {

    }

    @Override
    public void setActiveAccount(TradeAccount account) {
        // Account changes go to the global billing helper; the cast assumes the configured helper
        // is a BillingModeBase.
        BillingModeBase cateMode = (BillingModeBase) BillingConfigManager.getInstance()
                .getBillingHelper();

        cateMode.onAccountChanged(account);
    }

    @Override
    public void setIgnoreMatchCount(boolean ignoreMatchCount) {

    }

    @Override
    public TradeAccount getActiveAccount() {
        BillingModeBase cateMode = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();

        return cateMode.getCurrentAccount();
    }

    @Override
    public void showScreen(int screenType) {

    }

    @Override
    protected void onStart() {
        // Registration happens before super.onStart, so the page is on the bus before the base
        // start logic runs.
        EventBus.register("BILLING_OPEN_FULLSCREEN", this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.unregister("BILLING_OPEN_FULLSCREEN", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void updateArguments() {
        // No mode container means no dispatch.
        if (mModeContainer == null) {
            return;
        }

        dispatchUserObject();
    }

    protected void dispatchUserObject() {

        if (mModeContainer == null) {
            return;
        }

        // A null user object is skipped silently. A user object that is not TradeParams throws a
        // ClassCastException at the cast.
        if (this.mUserObj != null) {
            TradeParams param = (TradeParams) this.mUserObj;

            // Only the Billing mode reaches the mode view; any other mode, or a missing mode view,
            // is logged as an error.
            if (mBillingMode != null && param.mTradeMode == TradeParams.TradeMode.Billing) {
                mBillingMode.action(ModeEvent.ModeUserObject, this, null, param);
            } else {
                logger.error("Open billing page with wrong parameter");
            }
        }
    }

    @Override
    public void onAttach2(ViewGroup popup) {

        if (popup == null) {
            return;
        }

        popup.setVisibility(View.VISIBLE);

        // Existing children stay in place, so popups stack in the order they are attached.
        ViewUtils.addChild(mFullScreenHolder, popup,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
    }

    @Override
    public void onDetach2(ViewGroup popup) {
        // Removes only the given popup; others attached earlier stay in the holder.
        mFullScreenHolder.removeView(popup);
    }
}
