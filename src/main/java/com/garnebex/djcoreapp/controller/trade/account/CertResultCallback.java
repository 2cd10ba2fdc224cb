/*
 * Callback that receives a certificate operation result together with the trade account it
 * concerns.
 */
package com.garnebex.djcoreapp.controller.trade.account;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;

public interface CertResultCallback {
    /**
     * 憑證操作的結果回調
     *
     * @param tradeAccount 對應的交易帳號
     * @param cor          憑證操作結果
     */
    public void onResult(TradeAccount tradeAccount, ICertOperationResult cor);
}
