/*
 * Broker presenter that builds one BrokerProvider per broker from the account manager's
 * tsid-to-broker map, leaving out system-trade tsids. It forwards a picked tsid to the view only
 * when the manager knows that broker.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.broker;

import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcoreapp.controller.trade.account.select.BaseSelectPresenter;
import com.garnebex.djcoreapp.controller.trade.account.select.ProviderItem;

import java.util.ArrayList;
import java.util.List;

public class BrokerPresenter extends BaseSelectPresenter {

    /**
     * This has a narrower type than the base mView, so onProviderSelected can reach the broker
     * callback.
     */
    private BrokerContract.BrokerSelectionListener mView;

    public BrokerPresenter(BrokerContract.BrokerSelectionListener view) {
        super(view);
        mView = view;
    }


    @Override
    protected List<ProviderItem> recycle() {
        List<ProviderItem> providerList = new ArrayList<>();
        // Row order follows the map's value iteration order.
        for (Broker broker : mAccountManager.getTsIdBrokerMap().values()) {
            if (TradeSystem.isSystemTrade(broker.tsid)) {
                continue;
            }
            providerList.add(new BrokerProvider(broker));
        }

        return providerList;
    }

    @Override
    public void onProviderSelected(String tsid) {
        Broker broker = mAccountManager.getBroker(tsid);
        if (broker == null) {
            return;
        }

        mView.onProviderSelected(broker.tsid);
    }

}
