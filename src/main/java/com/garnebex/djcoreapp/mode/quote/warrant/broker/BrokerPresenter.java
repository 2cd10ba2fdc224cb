/*
 * Contract for loading the broker group that belongs to a condition and for running a
 * text-filtered broker search under a parent node.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.broker;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.warrant.model.Condition;

public interface BrokerPresenter {
    public SymbolNode loadBrokerGroup(Condition param);
    public void searchBrokers(SymbolNode brokerParentNode, final String filter);
}
