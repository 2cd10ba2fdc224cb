/*
 * Builds and holds the filter controller and footer controller for a billing page, and shares one
 * QueryConfig and Context with them. The constructor stores the context and config, and writes the
 * context into the config. initControllers or initFooterOnly then swaps in the caller's config and
 * asks the billing helper, taken from the BillingConfigManager singleton, to create the
 * controllers. Other classes read the public config and URL scheme fields and the getters;
 * TradeBillingWebController.setParams is one of them.
 */
package com.garnebex.djmodebilling2.view.controller;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.ArrayList;

/**
 * TradeBillingController 與外部溝通介面
 */
public class TradeBillingControllerHolder {
    private TradeBillingViewControllerBase mHostController;
    private BillingFilterControllerBase mFilterController;
    private TradeBillingFooterController mFooterController;
    private BillingViewListener mTradeBillingViewController;
    private ArrayList<BillingViewListener> mTradeBillingViewControllers;
    private Context mContext;
    /**
     * Public so that TradeBillingWebController.setParams can copy these two fields straight from
     * the holder.
     */
    public QueryConfig mConfig;
    public UrlScheme mUrlScheme;

    /**
     * The config must be non-null, because its mContext is assigned right away; that assignment
     * gives the config the same context the holder uses to create controllers.
     */
    public TradeBillingControllerHolder(Context context, QueryConfig config) {
        mContext = context;
        mConfig = config;
        mConfig.mContext = context;
        mTradeBillingViewControllers = new ArrayList<BillingViewListener>();
    }

    /**
     * Used for scheme-based pages: the scheme is kept only so a web controller can decide whether
     * to hide its title.
     */
    public TradeBillingControllerHolder(Context context, UrlScheme urlScheme, QueryConfig config) {
        this(context, config);
        mUrlScheme = urlScheme;
    }

    public void setHostController(TradeBillingViewControllerBase hostController) {
        mHostController = hostController;
    }

    public void setTradeBillingViewController(BillingViewListener controller) {
        mTradeBillingViewController = controller;
    }

    /**
     * Order matters: the filter controller is created and given its model first, and the footer is
     * built after it so it can bind to that filter.
     */
    public void initControllers(TradeAccount account, String viewid, QueryConfig p_config, ArrayList<String> acctypes) {
        BillingModeBase billingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        mConfig = p_config;
        mFilterController = billingHelper.createController(mContext, viewid, mConfig);
        // The host controller is passed as it is, so setHostController must be called before this
        // method or the filter gets null.
        mFilterController.setOperController(mHostController);
        mFilterController.updateModel(viewid, mConfig);
        mFooterController = billingHelper.createModeController(mContext, viewid, mConfig);
        // bindConfig builds the footer view at once, so the footer is ready to show when this
        // returns.
        mFooterController.bindConfig(viewid, mConfig, mFilterController);
    }

    /**
     * Same as initControllers, but reuses a filter controller made elsewhere, so only the footer
     * is created and bound to it.
     */
    public void initFooterOnly(TradeAccount account, String viewid, QueryConfig p_config, BillingFilterControllerBase filterController) {
        BillingModeBase billingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        mConfig = p_config;
        mFilterController = filterController;
        mFooterController = billingHelper.createModeController(mContext, viewid, mConfig);
        mFooterController.bindConfig(viewid, mConfig, mFilterController);
    }

    public BillingViewListener getTradeBillingViewController() {
        return mTradeBillingViewController;
    }

    public BillingFilterControllerBase getFilterController() {
        return mFilterController;
    }

    public TradeBillingFooterController getFooterController() {
        return mFooterController;
    }
}
