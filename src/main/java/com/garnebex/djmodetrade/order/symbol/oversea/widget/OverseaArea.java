/*
 * Holds a separate copy of one broker area's exchange settings. The three integer ID lists are
 * copied element by element into lists this object owns, and the name and short name are copied as
 * references. A null source, or a null list inside it, leaves the matching lists empty rather than
 * null, so callers can iterate them without checks.
 */
package com.garnebex.djmodetrade.order.symbol.oversea.widget;

import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting.ExchangeCodeType;

import java.util.ArrayList;
import java.util.List;

public class OverseaArea {
    public List<Integer> exchList = new ArrayList<Integer>();
    public List<Integer> ttList = new ArrayList<Integer>();
    public List<Integer> tradeOnlyList = new ArrayList<Integer>();
    public String name;
    public String shortName;

    public OverseaArea(ExchangeCodeType exchangeCodeType) {
        copyFrom(exchangeCodeType);
    }

    private void copyFrom(ExchangeCodeType exchangeCodeType) {
        if (exchangeCodeType != null) {
            if (exchangeCodeType.exchList != null) {
                for (int exchID : exchangeCodeType.exchList)
                    exchList.add(exchID);
            }
            if (exchangeCodeType.ttList != null) {
                for (int ttID : exchangeCodeType.ttList)
                    ttList.add(ttID);
            }
            if (exchangeCodeType.tradeOnlyList != null) {
                for (int tradeOnlyID : exchangeCodeType.tradeOnlyList)
                    tradeOnlyList.add(tradeOnlyID);
            }
            // Name and short name stay null when the source itself is null.
            name = exchangeCodeType.name;
            shortName = exchangeCodeType.shortName;
        }
    }
}
