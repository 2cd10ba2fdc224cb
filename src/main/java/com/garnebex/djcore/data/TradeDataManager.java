/*
 * Holds a shared instance that a subclass assigns; getInstance returns null until then.
 */
package com.garnebex.djcore.data;

import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;

abstract public class TradeDataManager {
    protected static TradeDataManager gInstance;

    public static TradeDataManager getInstance() {
        return gInstance;
    }

    abstract public BrokerConfiguration getTradeCache();

}
