/*
 * Gathers symbol keys as base-id and exchange pairs and passes the whole list to the symbol data
 * manager in one call, either to reference the symbols or to release them.
 */
package com.garnebex.djdatasvc.QuoteService;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolSubscriptionList {
    private static final Logger logger = LoggerFactory.getLogger(SymbolSubscriptionList.class);
    /**
     * The vector starts with capacity 1 and grows by 30 at a time.
     */
    protected Vector<Pair2<String, Exchange>> mSymbolList = new Vector<>(1, 30);

    public void addSymbol(String symbolKey) {
        // Each key is parsed into a base id and an exchange, and duplicate keys are kept as
        // separate entries.
        SymbolId symId = SymbolId.parseKey(symbolKey, false);
        mSymbolList.add(new Pair2<>(symId.mBaseID, symId.mExchID));
    }

    public void subscribe() {
        // With no symbols the manager is not called.
        if (mSymbolList.size() == 0) {
            return;
        }

        SymbolDataManager.getInstance().refSymbols(mSymbolList, false);
    }

    public void unsubscribe() {
        if (mSymbolList.size() == 0) {
            return;
        }

        // The flag true asks the manager to release the references that subscribe() took with
        // false.
        SymbolDataManager.getInstance().refSymbols(mSymbolList, true);
    }
}
