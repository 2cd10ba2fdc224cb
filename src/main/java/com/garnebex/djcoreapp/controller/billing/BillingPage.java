/*
 * Hosts the billing screen as a page: it inflates a layout holding a billing mode view and a
 * full-screen holder, passes Billing-mode trade parameters on to that mode, and shows popups
 * full-screen. Reading or setting the account goes to the shared billing helper from
 * BillingConfigManager, not to the page itself. The page is registered on the event bus for the
 * full-screen-open event only between onStart and onStop.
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
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.dalnoro.DJBillingMode2;
import com.garnebex.djmodebilling2.BillingModeBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingPage extends PageBase implements TradeScreenHost,
        ViewAttachListener {

    private Logger logger = LoggerFactory.getLogger(BillingPage.class);

    /**
     * Looked up by id in onCreatePageView and null until then; dispatchUserObject forwards nothing
     * while it is null.
     */
    protected DJBillingMode2 mBillingMode = null;

    /**
     * Parent for popups passed to onAttach2; set in onCreatePageView.
     */
    protected FrameLayout mFullScreenHolder = null;

    public BillingPage(String identifier) {
        super(identifier);
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup parentContainer,
                                         boolean attachToRoot) {

        // Inflation happens once; later calls return the cached view, so the mode and holder
        // lookups are not repeated.
        if (mPageView == null) {
            mPageView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.layout_billing_page, parentContainer, attachToRoot);
            mBillingMode = (DJBillingMode2) mPageView.findViewById(AppResources.IdRes.id_billing_mode);
            mFullScreenHolder = (FrameLayout) mPageView.findViewById(AppResources.IdRes.id_trade_fullscreen_holder);
        }

        return mPageView;
    }


    @Override
    public void setIgnoreMatchCount(boolean ignoreMatchCount) {
    }

    @Override
    public void setActiveTradeType(ProductType dayTrade) {

    }

    @Override
    public void setActiveAccount(TradeAccount account) {
        // Account state is kept in the global billing helper rather than in the page; the cast
        // assumes the configured helper is a BillingModeBase.
        BillingModeBase cateMode = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();

        cateMode.onAccountChanged(account);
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
        super.onStart();

        // Paired with the unregister in onStop, so the event reaches this page only while it is
        // started.
        EventBus.register("BILLING_OPEN_FULLSCREEN", this);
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
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void updateArguments() {
        // Without a mode container nothing is sent to the billing mode.
        if (mModeContainer==null){
            return;
        }
        dispatchUserObject();
    }

    protected void dispatchUserObject() {

        if (mModeContainer==null){
            return;
        }
        // With no user object there is nothing to dispatch. An object of any other type than
        // TradeParams fails the cast with a ClassCastException.
        if (this.mUserObj != null) {
            TradeParams param = (TradeParams) mUserObj;

            // Only Billing-mode parameters are forwarded. Any other mode, or a billing mode view
            // that was never found, is logged as an error instead.
            if (mBillingMode != null && param.mTradeMode == TradeParams.TradeMode.Billing) {
                mBillingMode.action(ModeEvent.ModeUserObject, this, null, param);
            }else{
                logger.error("Open billing page with wrong parameter");
            }
        }
    }

    @Override
    public void onAttach2(ViewGroup popup) {

        if (popup==null) return;

        popup.setVisibility(View.VISIBLE);

        // The popup is added first, and the loop below then strips every other child. It walks
        // from the end so a removal does not shift indices still to be visited. For children A, B
        // and then popup P, i=2 keeps P, i=1 removes B and i=0 removes A.
        ViewUtils.addChild(mFullScreenHolder, popup, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // keep only the popup in the full-screen holder
        for (int i = mFullScreenHolder.getChildCount() - 1; i >= 0; i--){
            View child = mFullScreenHolder.getChildAt(i);

            if (child != popup) mFullScreenHolder.removeView(child);
        }
    }

    @Override
    public void onDetach2(ViewGroup popup) {
    }
}
