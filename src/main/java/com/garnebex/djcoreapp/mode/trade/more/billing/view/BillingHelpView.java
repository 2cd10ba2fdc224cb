/*
 * Billing panel that shows a text describing the current query filters, plus a close button.
 * loadData inflates the layout into this view and makes the close button ask the base's billing
 * helper to refresh mode data for this view. It then sets the message to a string that the shared
 * billing helper builds from a QueryConfig derived from the model config, carrying this view's ID,
 * together with the filter controller. release() also asks the shared billing helper to refresh
 * mode data after the base release. The start, stop, pause and destroy hooks do nothing.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.controller2.AbstractBillingController;
import com.garnebex.djmodebilling2.view.BillingPageView;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

public class BillingHelpView extends AbstractBillingController {
    private BillingFilterControllerBase mFilterController;
    private TextView mMsgTv;
    private View mCloseBtn;

    public BillingHelpView(Context context, String viewID, QueryConfig modelConfig, BillingFilterControllerBase filterController, BillingPageView controllerView) {
        super(context, viewID, modelConfig, controllerView);

        // Stores the same config object that was already passed to the base constructor.
        mModelConfig = modelConfig;
        mFilterController = filterController;
    }

    @Override
    public void loadData() {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns this view itself, so the lookups below
        // search this view's inflated children.
        mMainDock = (ViewGroup)inflater.inflate(AppResources.LayoutRes.layout_daq_billing_help_view, this, true);

        mCloseBtn = mMainDock.findViewById(AppResources.IdRes.id_billing_help_view_close_btn);
        mMsgTv = mMainDock.findViewById(AppResources.IdRes.id_billing_help_view_msg);

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The refresh happens only when a content listener is set; it goes through the
                // base's mBillingHelper, not the singleton helper used below.
                if (mBillingContentViewListener !=null) {
                    mBillingHelper.refreshModeData(BillingHelpView.this);
                }
            }
        });

        final BillingModeBase billingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        // A new QueryConfig is built from mModelConfig and given this view's ID before being
        // passed to the text builder.
        QueryConfig tempConfig = new QueryConfig(mModelConfig);
        tempConfig.mViewID = mViewID;
        mMsgTv.setText(billingHelper.buildFilterString(tempConfig, mFilterController));
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy2() {

    }

    @Override
    public void release() {
        // The base release runs first, then the shared helper refreshes mode data with this view
        // as the argument.
        super.release();

        final BillingModeBase billingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        billingHelper.refreshModeData((Object) this);
    }
}
