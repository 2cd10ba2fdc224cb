/*
 * Service contract for holding data: callers set the account list, read or refresh holdings,
 * remove one holding by id and product type, query a count and detach callbacks.
 */
package com.garnebex.djcoretrade.holding.api;

import com.garnebex.djcoretrade.dataagent.count.OrderRecord;
import com.garnebex.djcoretrade.data.order.ProductType;

import java.util.List;

public interface HoldingDataService {
	public List<OrderRecord> getHoldings();
	public void setAccountList(List<String> pvAccounts);
	
	public void removeHolding(String id, ProductType type);
	public void refresh();

	public void removeAgent(HoldingCallback pvCallback);
	public void unregisterCallback(HoldingCallback pvCallback);
	
	public int getHoldingCount(String id, ProductType type);//依商品別取得持倉數量
}
