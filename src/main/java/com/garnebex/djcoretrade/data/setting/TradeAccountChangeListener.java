/*
 * Callback for a change of the default ordering account of one account type.
 */
package com.garnebex.djcoretrade.data.setting;

import com.garnebex.djcore.data.account.AccountType;

public interface TradeAccountChangeListener {

  /**
   * DefaultTradeAccountHandler finds listeners on the EventBus by this string, which differs from
   * the interface's own simple name, so receivers must be registered under it.
   */
  String INTERFACE_NAME = "DefaultTradeAccountChangeListener";

  /**
   * 預設下單帳戶改變時發出
   */
  void onDefaultAccountChanged(AccountType accountType, String accountId);
}
