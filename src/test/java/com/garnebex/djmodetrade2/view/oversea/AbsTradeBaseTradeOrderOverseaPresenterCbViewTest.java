package com.garnebex.djmodetrade2.view.oversea;

import static org.junit.Assert.assertNull;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.BrokerConfig;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djmodetrade2.widget.TradeMarketInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The overseas order view's area lookup: the broker's area index is read against the areas the
 * current account supports.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsTradeBaseTradeOrderOverseaPresenterCbViewTest {

    @Test
    public void areaBeyondTheAccountsAreasIsNotFound() {
        final BrokerConfiguration config = BrokerConfig.fromJson("{\"Configuration\":{\"Brokers\":{\"Broker\":[{\"TSID\":\"B1\","
                + "\"OverseaSetting\":{\"Area\":[{\"Name\":\"US\",\"Exch\":[12]},{\"Name\":\"JP\",\"Exch\":[16]}]}}]}}}").getConfiguration();
        BrokerList.Broker.OverseaSetting.ExchangeCodeType jp = config.brokers.findOverseaArea("B1", 1);
        TradeDataManager trade = TradeDataManager.getInstance();
        ReflectionHelpers.setStaticField(TradeDataManager.class, "gInstance", new TradeDataManager() {
            @Override public BrokerConfiguration getTradeCache() { return config; }
        });
        try {
            // The layout (symbol box, five-price keyboard) needs the started app; the lookup needs
            // only the account's areas.
            TradeOrderOverseaViewV2 view = new TradeOrderOverseaViewV2(RuntimeEnvironment.getApplication()) {
                @Override protected void initView() { }
            };
            // The account trades the US area only.
            view.mSupportAreaList.clear();
            view.mSupportAreaList.add(new TradeMarketInfo(config.brokers.findOverseaArea("B1", 0)));

            assertNull(view.findAreaByCode("B1", jp));
        } finally {
            ReflectionHelpers.setStaticField(TradeDataManager.class, "gInstance", trade);
        }
    }
}
