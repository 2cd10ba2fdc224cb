/*
 * Specialises the trade page container for billing. It registers one BillingPage under the Billing
 * mode name, inflates the billing container layout once, and queues any pending trade order to
 * that page.
 */
package com.garnebex.djcoreapp.controller.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.TradePageContainer;
import com.garnebex.djcoretrade.defaults.TradeParams;

public class BillingPageContainer extends TradePageContainer {

    @Override
    protected int getContainerId() {
        return AppResources.IdRes.id_billing_page_container;
    }

    @Override
    protected void initialize() {
        // This key must match the one used in createPage and dispatchPendingTradeOrder, or those
        // lookups find no page.
        addCustomizedPage(TradeParams.TradeMode.Billing.getName(),new
                BillingPage(TradeParams.TradeMode.Billing.getName()));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {

        // Inflated once and cached in mViewDock for later calls.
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
        // An order is queued only after the content view exists and only when one is pending;
        // otherwise nothing happens.
        if (mViewDock!=null && mSymbolToTradeOrder !=null){
            queuePage(TradeParams.TradeMode.Billing.getName(), null, mSymbolToTradeOrder);
        }
    }

    @Override
    protected PageBase createPage() {
        return getCustomizedPage(TradeParams.TradeMode.Billing.getName());
    }

    @Override
    protected String getPageTag() {
        return "DJBillingPageContainer";
    }
}
