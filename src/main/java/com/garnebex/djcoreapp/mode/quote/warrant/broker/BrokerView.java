/*
 * View contract: takes the condition to edit and the node holding broker search results.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.broker;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.warrant.model.Condition;

public interface BrokerView {
    public void showBrokerSearchGroup(SymbolNode node);
    public void setEditCondition(Condition condtion);
}
