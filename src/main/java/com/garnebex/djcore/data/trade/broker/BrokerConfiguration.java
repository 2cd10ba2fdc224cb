/*
 * Holds the broker section of configuration parsed by Gson with version-gated fields, and offers
 * views over its broker list. These views are the tsids in list order, a sort order split from a
 * comma string, and a map keyed by tsid. The sort array and the map are computed on first call and
 * cached inside the BrokerList object, so later changes to the list or the sort string do not
 * show.
 */
package com.garnebex.djcore.data.trade.broker;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class BrokerConfiguration {
	@SerializedName("URLs")
	@Since(1.0)
	public UrlConfig urls;

	@SerializedName("UIConfig")
	@Since(1.0)
	public UiConfig uiConfig;

	@SerializedName("ActionLog")
	@Since(1.0)
	public ToggleConfig ActionLog;

	@SerializedName("LoginPage")
	@Since(1.0)
	public LoginPage loginPage;

	@SerializedName("Brokers")
	@Since(1.0)
	public BrokerList brokers;

	@SerializedName("RTTimeout")
	@Since(1.0)
	public int rtTimeout = 0;

	public BrokerConfiguration() {}

	/**
	 * Returns an empty array when no broker list is present. Entries keep list order, including
	 * duplicate or null tsids.
	 */
	public String[] getBrokerIds() {
		ArrayList<String> arr = new ArrayList<>();
		if (brokers != null && brokers.brokers != null) {
			for (BrokerList.Broker broker : brokers.brokers) {
				arr.add(broker.tsid);
			}
		}
		return arr.toArray(new String[arr.size()]);
	}

	/** 取得排序的券商順序 */
	public String[] getBrokerSortArray() {
		// Example: brokerSort "A,B" caches {"A","B"}, and a null or empty string caches an empty
		// array, so the split runs at most once per BrokerList.
		if (brokers == null) {
			return new String[0];
		}
		if (brokers.brokerSortArray == null) {
			if (DjHelper.isNullOrEmpty(brokers.brokerSort)) {
				brokers.brokerSortArray = new String[0];
			} else {
				brokers.brokerSortArray = brokers.brokerSort.split(",");
			}
		}
		return brokers.brokerSortArray;
	}



	public Map<String,BrokerList.Broker> getBrokerMap(){
		// Requires brokers and brokers.brokers to be set. A later broker with the same tsid
		// replaces an earlier one in the map.
		if (brokers.brokerMap == null) {
			brokers.brokerMap = new HashMap<>();
			for (BrokerList.Broker broker : brokers.brokers) {
				brokers.brokerMap.put(broker.tsid, broker);
			}
		}
		return brokers.brokerMap;
	}

}
