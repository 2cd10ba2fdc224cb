/*
 * Adapts a Broker to a broker-type list row, exposing its tsid, its name and the name of its
 * banner drawable.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.broker;

import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcoreapp.controller.trade.account.select.BannerProvider;
import com.garnebex.djcoreapp.controller.trade.account.select.ProviderAdapter;

public class BrokerProvider implements BannerProvider {

    private Broker mBroker;
    private String mBannerResName;

    public BrokerProvider(Broker broker) {
        mBroker = broker;
        // The name is lower-cased once here because Android resource names are lower case. For
        // example, a banner of "Top_Banner" becomes "top_banner" for getIdentifier.
        mBannerResName = mBroker.resource.banner.toLowerCase();
    }

    @Override
    public String getTsid() {
        return mBroker.tsid;
    }

    @Override
    public CharSequence getName() {
        return mBroker.name;
    }

    @Override
    public boolean matches(String keyword) {

        // This is a case-sensitive substring test on the name, so an empty keyword matches every
        // broker.
        return mBroker.name.contains(keyword);
    }


    @Override
    public String getBannerResName() {
        return mBannerResName;
    }

    @Override
    public int getType() {
        return ProviderAdapter.BROKER_PROVIDER_VIEW_TYPE;
    }
}
