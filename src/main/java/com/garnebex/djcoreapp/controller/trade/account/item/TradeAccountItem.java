/*
 * Wraps a TradeAccount as a type-3 list item whose account name is the account's display ID.
 */
package com.garnebex.djcoreapp.controller.trade.account.item;

import com.garnebex.djcore.data.account.TradeAccount;

public class TradeAccountItem implements ItemType {

    private TradeAccount mTradeAccount = null;

    public TradeAccountItem(TradeAccount tradeAccount) {
        mTradeAccount = tradeAccount;
    }

    /**
     * Read from the TradeAccount on each call, not cached.
     */
    public String getAccountName() {
        return mTradeAccount.getDisplayAID();
    }

    public TradeAccount getTradeAccount() {
        return mTradeAccount;
    }

    @Override
    public int getType() {
        return 3;
    }

}
