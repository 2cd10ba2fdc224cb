/*
 * Eager singleton that stores itself as the TradeDataManager instance and serves the broker
 * configuration held in its public field; getTradeCache returns null until that field is set.
 */
package com.garnebex.djdatasvc.trade;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.config.BrokerConfig;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;

public class TradeDataService extends TradeDataManager {
    private static TradeDataService gSingleton = new TradeDataService();

    /**
     * Not assigned in this class; getTradeCache reads its configuration on every call.
     */
    public BrokerConfig mBrokerConfig = null;

    private TradeDataService() {
        gSingleton = this;
        gInstance = this;
    }

    @Override
    public BrokerConfiguration getTradeCache() {
        if (mBrokerConfig == null) {
            return null;
        }

        return mBrokerConfig.getConfiguration();
    }

    public static TradeDataService getService() {
        return gSingleton;
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
