package com.garnebex.djcoretrade.dataagent.trade;

import com.garnebex.djcore.data.account.TradeAccount;

/**
 * Implemented by the owner of sub-services, which supplies the trade server ID and account lookup.
 */
public interface TradeServiceHost {
  /**
   * GetTSID
   * @return the string of TSID
   */
  String getTSID();

  /**
   * Find a trade account by its key
   * @param accKey - The account key
   * @return the trade account
   */
  TradeAccount findAccount(int accKey);
}
