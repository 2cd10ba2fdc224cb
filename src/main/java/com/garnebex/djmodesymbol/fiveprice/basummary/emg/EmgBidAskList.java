/*
 * Holds the rows of the broker bid/ask table and rebuilds them on each quote update. update()
 * builds a new list whose row 0 comes from four table fields and whose later rows come from the
 * Broker tick maps, then posts a task to MainThread that swaps it into the volatile list the
 * adapter reads. Every list published here starts with row 0, so getSize() is at least one.
 */
package com.garnebex.djmodesymbol.fiveprice.basummary.emg;

import com.garnebex.djcore.data.model.BrokerInfo;
import com.garnebex.djcore.data.model.GroupFinder;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmgBidAskList
{
	private List<BrokerBidAskItem> mSymbolEmgBidAskItemListTemp;
	private volatile List<BrokerBidAskItem> mSymbolEmgBidAskItemList;

	/**
	 * Looks up a broker's display name by the code in each broker map.
	 */
	private GroupFinder mEmgBrokerInfo;

	public EmgBidAskList(GroupFinder emgBrokerInfo)
	{
		mEmgBrokerInfo = emgBrokerInfo;
		initList();
	}

	private void initList()
	{
		mSymbolEmgBidAskItemList = new ArrayList<BrokerBidAskItem>();
		mSymbolEmgBidAskItemList.add(new BrokerBidAskItem());
	}

	public void update(QuoteTable table)
	{
		if (table == null) return;

		// A fresh list each time; the published one is not touched until the posted task replaces
		// it.
		mSymbolEmgBidAskItemListTemp = new ArrayList<BrokerBidAskItem>();

		mSymbolEmgBidAskItemListTemp.add(new BrokerBidAskItem());

		// Fill the first row from the table's fields
		fillFirstItem(table);

		fillBrokers(table);

		MainThread.post(new UpdateListTask(mSymbolEmgBidAskItemListTemp));

	}

	class UpdateListTask implements Runnable
	{
		List<BrokerBidAskItem> mItems;

		public UpdateListTask(List<BrokerBidAskItem> items)
		{
			mItems = items;
		}

		@Override
		public void run()
		{

            mSymbolEmgBidAskItemList = mItems;
			return;

		}

	}

	public int getSize()
	{
		if (mSymbolEmgBidAskItemList == null)
		{
			return 0;
		}

		return mSymbolEmgBidAskItemList.size();
	}

	public BrokerBidAskItem getItem(int position)
	{
		if(mSymbolEmgBidAskItemList == null)
		{
			return null;
		}

		// Out-of-range positions are clamped to the nearest end, e.g. 5 with three rows returns
		// row 2 and -1 returns row 0.
		if (position >= getSize())
		{
			position = getSize() - 1;
		}

		if (position < 0)
		{
			position = 0;
		}

		return mSymbolEmgBidAskItemList.get(position);
	}

	/**
	 * Clears field values of the published rows in place; the rows stay and getSize() is
	 * unchanged.
	 */
	public void clearAll()
	{
		if (mSymbolEmgBidAskItemList == null) return;

		for (BrokerBidAskItem item : mSymbolEmgBidAskItemList)
		{
			item.clear();
		}
	}

	private void fillFirstItem(QuoteTable table)
	{
		if(table == null) return;

		BrokerBidAskItem firstItem = mSymbolEmgBidAskItemListTemp.get(0);

		firstItem.bidBrokerName = getField(table, 6006);
		firstItem.bidSize = getField(table, 30105);
		firstItem.askBrokerName = getField(table, 6007);
		firstItem.askSize = getField(table, 30106);
	}

	/**
	 * Bid and ask entries fill rows independently: the n-th bid and the n-th ask both land in row
	 * n, and rows are appended as either side needs. Example: three bids and one ask give rows 1
	 * to 3 with an ask only in row 1.
	 */
	private void fillBrokers(QuoteTable table)
	{
		SymbolQuoteTable symbolQuoteTable = (SymbolQuoteTable) table;

		// Get marketData
		MarketData marketData = symbolQuoteTable.getLayout();

		if(marketData == null) return;

		List<HashMap> brokerArray = marketData.getTickMaps(QuoteDataType.Broker);
		if(brokerArray == null) return;

		int bids = 0;
		int asks = 0;

		for (int i = 0; i < brokerArray.size(); i++)
		{
			HashMap brokerItem = brokerArray.get(i);
			if(brokerItem == null) continue;

			String code = (String)brokerItem.get(68);
			String type = (String)brokerItem.get(71);
			String total = (String)brokerItem.get(69);
			String split = (String)brokerItem.get(229);

			BrokerInfo brokerInfo = mEmgBrokerInfo.findGroup(code);

			// A non-zero split is appended after a dot, e.g. total 12 and split 5 give 12.5.
			if(split != null && !split.equals("0"))
			{
				total = total + "." + split;
			}

			// Type 0 goes to the bid side; any other value goes to the ask side.
			if(type.equalsIgnoreCase("0"))
			{
				bids++;

				BrokerBidAskItem item = null;
				if (bids < mSymbolEmgBidAskItemListTemp.size())
				{
					item = mSymbolEmgBidAskItemListTemp.get(bids);
				}
				else
				{
					item = new BrokerBidAskItem();
					mSymbolEmgBidAskItemListTemp.add(item);
				}

				// Without a match in the broker lookup the name stays null while the size is still
				// set.
				if(brokerInfo != null)
				{
					item.bidBrokerName = new TextField(brokerInfo.getName());
				}

				if(brokerInfo != null)
				{
					item.bidBrokerName = new TextField(brokerInfo.getName());
				}

				item.bidSize = new TextField(total);
			}
			else
			{
				asks++;
				BrokerBidAskItem item = null;
				if (asks < mSymbolEmgBidAskItemListTemp.size())
				{
					item = mSymbolEmgBidAskItemListTemp.get(asks);
				}
				else
				{
					item = new BrokerBidAskItem();
					mSymbolEmgBidAskItemListTemp.add(item);
				}

				if(brokerInfo != null)
				{
					item.askBrokerName = new TextField(brokerInfo.getName());
				}

				item.askSize = new TextField(total);
			}
		}
	}

	private Field getField(QuoteTable table, int fid)
	{
		return table.getField(fid);
	}

}
