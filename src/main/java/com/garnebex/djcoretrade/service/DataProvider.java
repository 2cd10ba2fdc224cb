/*
 * Gives access to the account query and to services looked up by SubSvcType or by trade system ID,
 * with the service type chosen by the caller.
 */
package com.garnebex.djcoretrade.service;

import com.garnebex.djcore.data.account.AccountQuery;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;

public interface DataProvider
{
    AccountQuery getAccountQuery();

    <B> B getService(SubSvcType type);

    <B> B getService(String tsID);
}
