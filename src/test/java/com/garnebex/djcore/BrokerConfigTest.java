package com.garnebex.djcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.BrokerConfig;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;

import org.junit.Test;

/**
 * Broker choice at login (job 3) and overseas order entry (job 32): the broker config JSON gives
 * the brokers by TSID, their display order and each broker's overseas areas.
 */
public class BrokerConfigTest {
    private static final String JSON = "{\"Configuration\":{\"Brokers\":{"
            + "\"BrokerSort\":\"B2,B1\","
            + "\"Broker\":[{\"TSID\":\"B1\",\"OverseaSetting\":{\"Area\":[{\"Name\":\"US\",\"Exch\":[12]}]}},"
            + "{\"TSID\":\"B2\"}]}}}";

    @Test
    public void brokersAreFoundByTsidInConfiguredOrder() {
        BrokerConfiguration config = BrokerConfig.fromJson(JSON).getConfiguration();
        BrokerList brokers = config.brokers;

        assertEquals("B2", brokers.findBroker("B2").tsid);
        assertNull(brokers.findBroker("b2"));
        // No broker asked for: the first one.
        assertEquals("B1", brokers.findBroker("").tsid);
        assertArrayEquals(new String[]{"B2", "B1"}, config.getBrokerSortArray());
        assertEquals("B1", config.getBrokerMap().get("B1").tsid);
    }

    @Test
    public void overseasAreaIsPickedByIndex() {
        BrokerList brokers = BrokerConfig.fromJson(JSON).getConfiguration().brokers;

        assertEquals(Integer.valueOf(12), brokers.findOverseaArea("B1", 0).exchList.get(0));
        assertNull(brokers.findOverseaArea("B1", 1));
        assertNull(brokers.findOverseaArea("B1", -1));
        assertNull(brokers.findOverseaArea("B9", 0));
    }
}
