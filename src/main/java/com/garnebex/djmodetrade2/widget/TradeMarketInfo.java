/*
 * Turns a broker's exchange-code setting into plain lists and currency entries. The exchange, tt
 * and trade-only integer lists are copied element by element and the names are copied directly.
 * The three currency strings are split into parallel lists and combined by index into CurrencyItem
 * entries.
 */
package com.garnebex.djmodetrade2.widget;

import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;

import java.util.ArrayList;
import java.util.List;

public class TradeMarketInfo{
	public List<Integer> exchList = new ArrayList<Integer>();
	public List<Integer> ttList = new ArrayList<Integer>();
	public List<Integer> tradeOnlyList = new ArrayList<Integer>();
	public String name;
	public String shortName;
	public List<CurrencyItem> currencyList = new ArrayList<CurrencyItem>();

	public TradeMarketInfo( BrokerList.Broker.OverseaSetting.ExchangeCodeType mTypeItem ) {
		fillFrom(mTypeItem);
	}

	private void fillFrom( BrokerList.Broker.OverseaSetting.ExchangeCodeType mTypeItem ){
		// A null setting leaves all lists empty and both names null.
		if(mTypeItem != null){

			if( mTypeItem.exchList != null ){
				for( int exch : mTypeItem.exchList ){
					exchList.add(exch);
				}
			}

			if( mTypeItem.ttList != null ){
				for( int tt : mTypeItem.ttList ){
					ttList.add(tt);
				}
			}

			if( mTypeItem.tradeOnlyList != null ){
				for( int tradeOnly : mTypeItem.tradeOnlyList ){
					tradeOnlyList.add(tradeOnly);
				}
			}

			name = mTypeItem.name;
			shortName = mTypeItem.shortName;

			List<String> currencyOrderList = TradeDefaults.splitToListKeepEmpty(mTypeItem.currencyList);
			List<String> currencyNameList = TradeDefaults.splitCsv(mTypeItem.currencyNameList);
			List<String> currencyEnableList = TradeDefaults.splitCsvValues(mTypeItem.currencyEnableList);

			// The loop runs over the name list and skips empty names. If the order or enable list
			// is shorter, get(i) throws and the catch silently drops that currency; for example,
			// three names with two enable values keep only the first two currencies.
			for(int i=0; i < currencyNameList.size(); i++ ){
				String currencyName = currencyNameList.get(i);
				if( !DjHelper.isNullOrEmpty(currencyName) ){
					try{
						CurrencyItem cItem = new CurrencyItem();
						cItem.currencyOrderFlag = currencyOrderList.get(i);
						cItem.currencyName = currencyName;
						cItem.currencyEnable = currencyEnableList.get(i);
						currencyList.add(cItem);
					}catch (Exception e2){

					}
				}
			}

		}
	}
}
