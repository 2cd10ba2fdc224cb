/*
 * A group of trade accounts that can report whether it is valid.
 */
package com.garnebex.djcore.data.account;

import java.util.ArrayList;

public interface AccountGroup {
    boolean isValid();

    ArrayList<TradeAccount> getAccounts();
}
