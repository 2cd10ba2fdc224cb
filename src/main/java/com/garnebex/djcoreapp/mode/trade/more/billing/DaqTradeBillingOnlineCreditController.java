/*
 * Billing screen for the online-credit layouts, showing two lists that share one filter controller
 * and one footer controller. setParams must run first, because loadData uses mFilterController and
 * casts it to BillingFilterController. loadData inflates the layout and wires the title, close
 * button, query condition, filter view, account toolbar and more-action button, and builds both
 * list controllers. rebuildView rebuilds the two lists for the current account between onPause and
 * onStart2, and it and onStart2 rely on views that loadData assigned.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.more.billing.view.BillingFilterView;
import com.garnebex.djcoreapp.mode.trade.more.billing.view.BillingMoreActionButton;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djmodebilling2.controller2.BillingQuoteConfig;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;
import com.garnebex.djmodebilling2.view.controller.TradeBillingControllerHolder;
import com.garnebex.djmodebilling2.view.controller.TradeBillingOnlineCreditController;
import com.garnebex.djmodebilling2.view.view.BillingListView;
import com.garnebex.djmodebilling2.view.view.BillingListView2;

import java.util.ArrayList;
import java.util.HashMap;

public class DaqTradeBillingOnlineCreditController extends TradeBillingOnlineCreditController {

    protected TextView mTitleBtn;
    /**
     * Acts as the FilterSettingView of the BillingFilterController; assigned in loadData and
     * refreshed in onStart2.
     */
    protected BillingFilterView mBillingFilterView;
    protected BillingMoreActionButton mMoreActionBtn;

    public DaqTradeBillingOnlineCreditController(Context context) {
        super(context);
    }

    public DaqTradeBillingOnlineCreditController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setParams(TradeBillingControllerHolder controllerHolder) {
        // Sets the model config and filter controller, then registers this view as the filter
        // controller's operation controller.
        initModelConfig(controllerHolder);
        mFilterController = controllerHolder.getFilterController();
        mFilterController.setOperController(this);
    }

    @Override
    public void rebuildView() {
        // Pauses before the rebuild; onStart2 at the end starts things again.
        onPause();

        mBillingListView = (BillingListView)findViewById(AppResources.IdRes.id_billing_native_list_view);

        TradeAccount tradeAccount = mBillingHelper.getCurrentAccount();
        // Lists are rebuilt only when the controller list exists and an account is current;
        // otherwise only the more-action button is set up again.
        if (mTradeBillingViewControllers != null && tradeAccount != null) {
            mTradeBillingViewControllers.clear();
            String tsId = tradeAccount.getTSID();
            HashMap<String, QueryConfig> configMap = BillingConfigManager.getInstance().getConfigMap(tsId);

            BillingListView2 billingListView1 = (BillingListView2) findViewById(AppResources.IdRes.id_billing_native_list_view_1);
            BillingListView2 billingListView2 = (BillingListView2) findViewById(AppResources.IdRes.id_billing_native_list_view_2);

            // Each online-credit layout shows two lists, each backed by its own query config
            QueryConfig queryConfig1;
            QueryConfig queryConfig2;
            // The layout type picks the config codes: "2052"/"2053" for the FO layout and
            // "3052"/"3053" for the SUB layout. Any other layout gives both lists a null config.
            if (mModelConfig.mLayoutType == QueryConfig.UIDISPLAY_TYPE_FO_ONLINECREDIT) {
                queryConfig1 = configMap.get("2052");
                queryConfig2 = configMap.get("2053");
            } else if (mModelConfig.mLayoutType == QueryConfig.UIDISPLAY_TYPE_SUB_ONLINECREDIT) {
                queryConfig1 = configMap.get("3052");
                queryConfig2 = configMap.get("3053");
            } else {
                queryConfig2 = null;
                queryConfig1 = null;
            }

            mTradeBillingViewControllers.add(new BillingNoDataController(billingListView1,
                    new BillingQuoteConfig(mContext, queryConfig1, billingListView1, this)));
            mTradeBillingViewControllers.add(new BillingNoDataController(billingListView2,
                    new BillingQuoteConfig(mContext, queryConfig2, billingListView2, this)));

            // Here each list only gets its controllers and onShow3; loadData also calls onStart2
            // on each list.
            for (BillingViewListener v : mTradeBillingViewControllers) {
                v.setControllers(mFilterController, mFooterController);
                v.onShow3();
            }

            // The first controller belongs to list view 1 and the second to list view 2, matching
            // the order they were added.
            mTradeBillingAccManager.setContentViewControllers(mTradeBillingViewControllers.get(0), mTradeBillingViewControllers.get(1));
        }

        mMoreActionBtn.init(mModelConfig, mFilterController, null, this);

        onStart2();
    }

    @Override
    public void loadData() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true puts the children inside this view, which the
        // findViewById calls below rely on.
        inflater.inflate(AppResources.LayoutRes.layout_daq_billing_online_credit, this, true);
        mCloseBtn = findViewById(AppResources.IdRes.id_billing_native_close);
        mTitleBtn = (TextView)findViewById(AppResources.IdRes.id_billing_native_title);
        mTitleBtn.setText(mModelConfig.mBillingTitleStr);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCustomToolbar();
            }
        });

        mQueryCondText = (TextView)findViewById(AppResources.IdRes.id_billing_native_query_condition);
        // The query condition text is built by the filter controller from the model config.
        setQueryCond(mFilterController.buildModelQuery(mModelConfig));
        mBillingFilterView = (BillingFilterView)findViewById(AppResources.IdRes.id_billing_native_filter_view);
        mBillingFilterView.initFilter(mModelConfig);
        ((BillingFilterController)mFilterController).setSettingView(mBillingFilterView);

        mTradeBillingViewControllers = new ArrayList<BillingViewListener>();
        TradeAccount tradeAccount = mBillingHelper.getCurrentAccount();
        // The current account is used here without a null check, so loadData expects one to exist.
        String tsId = tradeAccount.getTSID();
        HashMap<String, QueryConfig> configMap = BillingConfigManager.getInstance().getConfigMap(tsId);

        BillingListView2 billingListView1 = (BillingListView2) findViewById(AppResources.IdRes.id_billing_native_list_view_1);
        BillingListView2 billingListView2 = (BillingListView2) findViewById(AppResources.IdRes.id_billing_native_list_view_2);

        QueryConfig queryConfig1;
        QueryConfig queryConfig2;
        if (mModelConfig.mLayoutType == QueryConfig.UIDISPLAY_TYPE_FO_ONLINECREDIT) {
            queryConfig1 = configMap.get("2052");
            queryConfig2 = configMap.get("2053");
        } else if (mModelConfig.mLayoutType == QueryConfig.UIDISPLAY_TYPE_SUB_ONLINECREDIT) {
            queryConfig1 = configMap.get("3052");
            queryConfig2 = configMap.get("3053");
        } else {
            queryConfig2 = null;
            queryConfig1 = null;
        }

        mTradeBillingViewControllers.add(new BillingNoDataController(billingListView1,
                new BillingQuoteConfig(mContext, queryConfig1, billingListView1, this)));
        mTradeBillingViewControllers.add(new BillingNoDataController(billingListView2,
                new BillingQuoteConfig(mContext, queryConfig2, billingListView2, this)));

        for (BillingViewListener v : mTradeBillingViewControllers) {
            v.setControllers(mFilterController, mFooterController);
            v.onShow3();
            v.onStart2();
        }

        mAccountSpinner = (TradeQueryToolbarView)findViewById(AppResources.IdRes.id_billing_native_account_list_view);
        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);
        mTradeBillingAccManager.setAccountListView(mAccountSpinner);
        // Gives the account manager both list controllers in view order, as rebuildView does.
        mTradeBillingAccManager.setContentViewControllers(mTradeBillingViewControllers.get(0), mTradeBillingViewControllers.get(1));
        mKeyboardLayout = (FrameLayout)findViewById(AppResources.IdRes.id_billing_native_keyboard_holder_layout);
        // Assigned last in loadData, so rebuildView, which calls init on it, must run after
        // loadData.
        mMoreActionBtn = (BillingMoreActionButton)findViewById(AppResources.IdRes.id_billing_native_more_action_btn);
        mMoreActionBtn.init(mModelConfig, mFilterController, null, this);
    }

    @Override
    protected void onConfigChanged(Configuration newConfig) {}

    @Override
    public void onStart2() {
        super.onStart2();

        mBillingFilterView.refresh();
    }

    @Override
    protected void resetFilterViews() {
        if (mFilterController != null) {
            if (mSymbolFilterView != null) {
                mSymbolFilterView.clearFilter();
            }
            mFilterController.prepareQueryParams();
        }
    }

    @Override
    public void onInfoReady(Object object, SymbolQuery symbolQuery) {}
}
