/*
 * Wraps a billing footer view in an inflated container with a content dock. The footer view itself
 * comes from the billing helper, keyed by this controller's view ID, which carries a "_Footer"
 * suffix. bindConfig stores the config and filter controller and then builds the container. A
 * rebuild reuses the current footer view while its TSID still matches the config. onStart and
 * updateFooterState fill or refresh the footer's values, and clearFooter empties them.
 */
package com.garnebex.djmodebilling2.view.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.controller2.AbstractBillingController;
import com.garnebex.djmodebilling2.view.BillingPageView;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;
import com.garnebex.djmodebilling2.view.view.footer.TradeBillingFooterView;

public class TradeBillingFooterController extends AbstractBillingController implements BillingPageView {
    protected ViewGroup mMainView;
    protected ViewGroup mContentDock;
    protected TradeBillingFooterView mFooterView;
    protected BillingFilterControllerBase mFilterController;
    protected String mViewID;
    /**
     * Appended in the constructor, so viewID "Deal" becomes "Deal_Footer"; this marks the footer's
     * ID apart from the page's own view ID.
     */
    protected static final String BILLING_FOOTER_POSTFIX = "_Footer";

    public TradeBillingFooterController(Context context, String viewID, QueryConfig config) {
        super(context, viewID, config);
        mViewID = viewID + BILLING_FOOTER_POSTFIX;
    }

    /**
     * Stores the config and filter, then rebuilds the view; call it before getView is used, since
     * mMainView stays null until then.
     */
    public void bindConfig(final String v_id, final QueryConfig config, final BillingFilterControllerBase p_filter_controller) {
        // A caller's ID is taken only if it already carries the suffix: "Deal_Footer" replaces the
        // ID, while "Deal", null or empty leaves the constructor's value.
        if (!DjHelper.isNullOrEmpty(v_id) && v_id.endsWith(BILLING_FOOTER_POSTFIX)) {
            mViewID = v_id;
        }
        mModelConfig = config;
        mFilterController = p_filter_controller;
        // Must come after both assignments, since buildFooterView reads mModelConfig and
        // mFilterController.
        buildFooterView();
    }

    /**
     * Each call inflates a new container, so mMainView and mContentDock are replaced every time
     * while mFooterView may carry over.
     */
    protected void buildFooterView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMainView = (ViewGroup) inflater.inflate(BillingResources.layout.layout_billing_footer_container, null);
        mContentDock = (ViewGroup) mMainView.findViewById(BillingResources.id.id_billing_footer_content_dock);
        BillingModeBase billingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        // Create the footer only when missing or bound to another TSID
        if (mFooterView == null || !mFooterView.getTSID().equals(mModelConfig.mTSID)) {
            // The helper gets the suffixed ID, the config, the filter and this controller as
            // owner, and may return null.
            mFooterView = (TradeBillingFooterView) billingHelper.createView(mViewID, mModelConfig, mFilterController, this);
            if (mFooterView == null) {
                // With no footer view the whole container is hidden, so the page shows no empty
                // footer area, but getView still returns it.
                mMainView.setVisibility(View.GONE);
            }
            else {
                mContentDock.addView(mFooterView);
            }
        }
        else {
            // A reused footer view is still attached to the old container; Android refuses to add
            // a view that already has a parent, so it is detached first.
            if (mFooterView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mFooterView.getParent()).removeView(mFooterView);
            }
            mContentDock.addView(mFooterView);
        }
    }

    /**
     * Each start refills the footer's fields, so values are current whenever the page comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mFooterView != null) {
            mFooterView.fillFieldValues();
        }
    }

    @Override
    public ViewGroup getView() {
        return mMainView;
    }

    @Override
    public View getNativeRootView() {
        return null;
    }

    @Override
    public void reload() {

    }

    @Override
    public String getViewID() {
        return mViewID;
    }

    /**
     * Chooses how to update from the current account. A logged-in account refills the fields, any
     * other login state calls refresh, and no account at all refills as well. Nothing happens when
     * no footer view was created.
     */
    public void updateFooterState() {
        TradeAccount currentAccount = mBillingHelper.getCurrentAccount();
        if (mFooterView != null) {
            if (currentAccount != null) {
                if (currentAccount.getLoginState() == LoginState.LOGINED) {
                    mFooterView.fillFieldValues();
                }
                else {
                    mFooterView.refresh();
                }
            }
            else {
                mFooterView.fillFieldValues();
            }
        }
    }

    /**
     * Only empties the footer's values; the view stays in place for the next fill.
     */
    public void clearFooter() {
        if (mFooterView != null) {
            mFooterView.clearValues();
        }
    }
}
