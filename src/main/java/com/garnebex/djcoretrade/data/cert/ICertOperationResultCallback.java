/*
 * Receives a certificate operation's result together with the trade account it was run for.
 */
package com.garnebex.djcoretrade.data.cert;

import com.garnebex.djcore.data.account.TradeAccount;

public interface ICertOperationResultCallback {

  void onComplete(TradeAccount tradeAccount, ICertOperationResult operationResult);

}
