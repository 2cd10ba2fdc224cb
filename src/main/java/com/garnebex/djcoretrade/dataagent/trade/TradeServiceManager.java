package com.garnebex.djcoretrade.dataagent.trade;

import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;

import java.util.ArrayList;

/**
 * Supplies the data agent and per-server account lists to each trade service.
 */
public interface TradeServiceManager {
  /**
   * Get the data agent
   *
   * @return the data agent
   */
  ServiceProvider getDataAgent();

  /**
   * Get the user accounts of a trade server
   * @param tsid - The TSID
   * @return A list of user account data
   */
  ArrayList<UserAccountData> getAccounts(String tsid);
}
