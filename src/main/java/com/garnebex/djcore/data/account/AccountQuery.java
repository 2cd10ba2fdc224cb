/*
 * Queries for account groups and for the accounts of one account type.
 */
package com.garnebex.djcore.data.account;

import java.util.ArrayList;

public interface AccountQuery {
    ArrayList<AccountGroup> getAccountGroups();

    ArrayList<TradeAccount> getGroupsByType(AccountType type);
}
