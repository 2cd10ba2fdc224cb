/*
 * A billing container variant that registers a DaqBillingPage instead of a BillingPage under the
 * same Billing mode key. It reuses the billing container layout and id, and queues pending trade
 * orders to that page once the content view exists.
 */
package com.garnebex.djcoreapp.controller.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.defaults.TradeParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqBillingPageContainer extends BillingPageContainer {

    private static final Logger logger = LoggerFactory.getLogger(DaqBillingPageContainer.class);

    @Override
    protected int getContainerId() {
        return AppResources.IdRes.id_billing_page_container;
    }

    @Override
    protected void initialize() {
        // This replaces the parent's registration, so createPage and pending orders resolve to the
        // DaqBillingPage.
        addCustomizedPage(TradeParams.TradeMode.Billing.getName(), new
                DaqBillingPage(TradeParams.TradeMode.Billing.getName()));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {

        // Inflated once and kept in mViewDock; later calls return the stored view.
        if (mViewDock == null) {
            mViewDock = inflater.inflate(AppResources.LayoutRes.layout_billing_page_container, container);
        }

        return mViewDock;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void dispatchPendingTradeOrder() {
        // Both conditions are needed: with no view, or with no pending order, nothing is queued.
        if (mViewDock!=null && mSymbolToTradeOrder !=null){
            queuePage(TradeParams.TradeMode.Billing.getName(), null, mSymbolToTradeOrder);
        }
    }

    @Override
    protected PageBase createPage() {
        // Returns the instance registered in initialize, not a new page.
        return getCustomizedPage(TradeParams.TradeMode.Billing.getName());
    }

    @Override
    protected String getPageTag() {
        return "KgiBillingPageContainer";
    }
}
