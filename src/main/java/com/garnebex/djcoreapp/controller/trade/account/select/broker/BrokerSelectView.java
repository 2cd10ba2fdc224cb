/*
 * Broker version of the provider-selection screen. It supplies the broker layout and a
 * BrokerPresenter, and titles the screen for choosing a broker. It shows a no-broker message when
 * the list is empty. On a pick, it asks the ViewController to remove the attached view keyed by a
 * TradeLoginKey for that tsid.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.broker;

import android.content.Context;
import android.view.View;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.accountlogin.TradeLoginKey;
import com.garnebex.djcoreapp.controller.trade.account.select.AbstractProviderSelectView;
import com.garnebex.djcoreapp.controller.trade.account.select.SelectContract;

public class BrokerSelectView extends AbstractProviderSelectView implements BrokerContract.BrokerSelectionListener {

    public BrokerSelectView(Context context, ViewController controller) {
       super(context, controller);
    }

    @Override
    protected int getLayoutResource() {
        return AppResources.LayoutRes.layout_trade_account_select_broker;
    }

    @Override
    protected SelectContract.Presenter load() {
        return new BrokerPresenter(this);
    }

    /**
     * This is called from clearProviders on every setData, so the title is reset on each reload.
     */
    @Override
    public void clearSelection() {
        mTitleBar.setTitle(AppResources.StringRes.string_trade_account_chooseBroker);
    }

    @Override
    public void onProviderSelected(String tsid) {
        mViewController.removeAttachView(new TradeLoginKey(tsid, 2));
    }

    @Override
    public void showEmpty() {
        // The list is hidden so only the status message shows, and showProviders makes it visible
        // again.
        mRecyclerView.setVisibility(View.GONE);
        mStatusViewController.showNoData(getContext().getString(AppResources.StringRes.string_trade_account_no_broker_data));
    }

    @Override
    public String getViewID() {
        return "TRADE_ACC_SELECT_BROKER";
    }
}
