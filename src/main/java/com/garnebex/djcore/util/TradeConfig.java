/*
 * Loads one module's TSConfig XML file in the constructor and indexes its sections into maps and
 * lists. The getters then read those maps and lists to supply trade UI text: pre-order prompts,
 * currency names, password rules, order, billing and holding warnings, and the odd-lot fee
 * message. Nothing reloads after construction. If the file cannot be opened, every field keeps its
 * empty default. If parsing throws partway through, the entries read before the failure are kept.
 */
package com.garnebex.djcore.util;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.trade.tsconfig.EBillingItem;
import com.garnebex.djcore.data.trade.tsconfig.EBillingItemGroup;
import com.garnebex.djcore.data.trade.tsconfig.ECurrencyItem;
import com.garnebex.djcore.data.trade.tsconfig.EOrderItem;
import com.garnebex.djcore.data.trade.tsconfig.EPasswordRule;
import com.garnebex.djcore.data.trade.tsconfig.EPreOrderMsgItem;
import com.garnebex.djcore.data.trade.tsconfig.EWarningBillingItem;
import com.garnebex.djcore.data.trade.tsconfig.EWarningHoldingItem;
import com.garnebex.djcore.data.trade.tsconfig.TSConfig;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central Configuration for
 * 1. 憑證啟用提示
 * 2. 委託前提示訊息
 * 3. 各類帳戶之交易幣別
 * 4. 密碼規則（含提示訊息）
 * 5. 委託、交割及庫存警示訊息
 * 6. 零股手續費訊息
 *
 */
public class TradeConfig {
	/**
	 * Used only to report a failed parse of TSConfig.
	 */
	private static final Logger logger = LoggerFactory.getLogger(TradeConfig.class);
	//UI message
	private String mActiveCAMsg = "";
	/**
	 * getPasswordRule falls back to this description when a type has no rule of its own.
	 */
	private String mPasswordRuleDesc = "";
	/**
	 * Keys are bit flags taken from each item's Type, and findPreOrderMsg matches them by bitwise
	 * AND.
	 */
	private HashMap<Integer, String> mPreOrderMsgMap = new HashMap<Integer, String> ();
	/**
	 * A LinkedHashMap keeps currencies in XML order, so callers of getCurrencyMap iterate them in
	 * that order.
	 */
	private LinkedHashMap<String, String> mCurrencyMap = new LinkedHashMap<String, String>();
	/**
	 * Old billing warnings keyed by trade level. getBillingText reads them only while
	 * mBillingGroupMap is empty.
	 */
	private HashMap<String, String> mWarningBillingMap = new HashMap<String, String>();
	private HashMap<String, String> mPasswordRuleMap = new HashMap<String, String>();
	/**
	 * Kept in XML order, because getOrderText returns the first item that matches.
	 */
	private List<EOrderItem> mOrderItems = new ArrayList<EOrderItem>();
	private List<EWarningHoldingItem> mWarningHolingItems = new ArrayList<EWarningHoldingItem>();
	/**
	 * Keyed by group ID. When this map has any entry, getBillingText uses it in place of
	 * mWarningBillingMap.
	 */
	private HashMap<String, EBillingItemGroup> mBillingGroupMap = new HashMap<String, EBillingItemGroup>();
	private String mStockOddFeeMsg = "";

	public TradeConfig(String storeKey)
	{
		// The file is read here, so every lookup is ready once the constructor returns.
		parseConfig (storeKey);
	}

	public String findPreOrderMsg (int preOrderMsgflag)
	{
		String msg = "";

		for (Integer flag : mPreOrderMsgMap.keySet())
		{
			// A key matches if it shares any bit with the argument. For example, with keys 2 and
			// 8, a flag of 10 matches both, and HashMap iteration order decides which text is
			// returned. A flag of 4 matches neither, so "" is returned.
			if ((flag & preOrderMsgflag) > 0)
			{
				msg = mPreOrderMsgMap.get(flag);
				break;
			}
		}

		return  msg;
	}

	/**
	 * Get display name of currency id
	 * @param currencyId
	 * @return  currency name
	 */
	public String getCurrencyName (String currencyId)
	{
		// HashMap.get returns null for an unknown ID, not "".
		return  mCurrencyMap.get (currencyId);
	}

	/**
	 * Return currency map
	 * @return
	 */
	public LinkedHashMap<String, String> getCurrencyMap()
	{
		// Returns the internal map itself, so a caller's changes affect later lookups.
		return mCurrencyMap;
	}

	/**
	 * Get warning message of billing settlement
	 * @param tradeLevel
	 * @return
	 */
	public String getWarningBillingText (String tradeLevel)
	{
		// A missing entry and an empty text both give "".
		if (DjHelper.isNullOrEmpty(mWarningBillingMap.get(tradeLevel)))
			return  "";
		else
			return mWarningBillingMap.get(tradeLevel);

	}

	/**
	 * Get order warning message based on symbol and account type
	 * @param symbol
	 * @param accountType
	 * @return
	 */
	public String getOrderText (String symbol, AccountType accountType)
	{
		if (DjHelper.isNullOrEmpty (symbol) || accountType == null)
			return  "";

		for (EOrderItem orderItem : mOrderItems)
		{
			if (orderItem == null)
				continue;

			// The account type's version code is turned into a string and compared with the item's
			// AccountType text. For example, code 2 matches "2".
			if (symbol.equalsIgnoreCase (orderItem.ID) && String.valueOf(accountType.getVersionCode()).equalsIgnoreCase(orderItem.AccountType))
			{
				return  orderItem.Text;
			}
		}

		return "";
	}

	/**
	 * Get password rule
	 * @param type
	 * @return password rule
	 */
	public String getPasswordRule (String type)
	{
		// A type with no rule of its own gets the general description.
		if (!mPasswordRuleMap.containsKey (type))
			return  mPasswordRuleDesc;
		else
			return  mPasswordRuleMap.get(type);
	}

	/**
	 * Get Billing warning text
	 * @param tradeType
	 * @param filterKeys
	 * @param filterValues
	 * @return
	 */
	public String getBillingText (String tradeType, String filterKeys, String filterValues)
	{
		String billingText = "";
		// An empty group map means the file has only old-style billing warnings, so the lookup
		// goes by tradeType alone.
		if (mBillingGroupMap.size() == 0)
		{
			//use old TradeLevel code
			billingText = getWarningBillingText(tradeType);
		}
		else
		{
			billingText = "";
			EBillingItemGroup billingItemGroup = mBillingGroupMap.get(tradeType);
			if (billingItemGroup != null)
			{
				for (EBillingItem billingItem : billingItemGroup.BillingItems)
				{
					// Both filters are compared ignoring case. The loop does not break, so when
					// several items match, the last one wins; with no match the result stays "".
					if (billingItem.FilterKeys.compareToIgnoreCase(filterKeys) == 0 && billingItem.FilterValues.compareToIgnoreCase(filterValues) == 0)
						billingText = billingItem.Text;
				}
			}
		}

		return  billingText;
	}

	/**
	 * Get holding warning details based on market
	 * @param market
	 * @return
	 */
	public String getWarningHoldingText (String market, AccountType accountType)
	{
		if (DjHelper.isNullOrEmpty (market) || accountType == null)
			return  "";

		for (EWarningHoldingItem holdingItem : mWarningHolingItems)
		{
			if (holdingItem == null)
				continue;

			// The same matching as in getOrderText, but keyed by market instead of symbol.
			if (market.equalsIgnoreCase (holdingItem.ID) && String.valueOf(accountType.getVersionCode()).equalsIgnoreCase(holdingItem.AccountType))
			{
				return  holdingItem.Text;
			}
		}

		return  "";
	}


	/**
	 * Get Stock odd fee message
	 * @return
	 */
	public String getStockOddFeeMsg()
	{
		return  mStockOddFeeMsg;
	}

	/**
	 * Parse Trade Config
	 */
	private void parseConfig (String module)
	{
		// Opens the file named "TSConfig" in this module's file store. A null stream skips parsing
		// and leaves every default in place.
		FileInputStream fs = AppContextHolder.getFileStore(module).openFileStream("TSConfig");
		if (fs != null)
		{
			try {
				TSConfig tsConfig = DjHelper.readXml(TSConfig.class, fs);

				mActiveCAMsg = tsConfig.ActivateCAMsg;
				mPasswordRuleDesc = tsConfig.PasswordRule;
				mStockOddFeeMsg = tsConfig.StockOddFeeMsg;

				//PasswordRule
				if (tsConfig.PasswordGroup != null)
				{
					for (EPasswordRule passwordRule : tsConfig.PasswordGroup.PasswordRuleItems)
					{
						// A later rule with the same FilterID overwrites an earlier one.
						mPasswordRuleMap.put(passwordRule.FilterID, passwordRule.Text);
					}
				}

				//preorder msg type
				if (tsConfig.PreOrderMsg != null)
				{
					for (EPreOrderMsgItem item : tsConfig.PreOrderMsg.PreOrderMsgItems)
					{
						mPreOrderMsgMap.put(item.Type, item.Text);
					}
				}


				//currency
				if (tsConfig.Currency != null)
				{
					for (ECurrencyItem item : tsConfig.Currency.CurrencyItems)
					{
						mCurrencyMap.put(item.ID, item.Name);
					}
				}

				//Old Tradelevel code
				if (tsConfig.Warning != null)
				{
					// Old billing items are loaded even when groups exist; getBillingText decides
					// which set it uses.
					if (tsConfig.Warning.Billing != null && tsConfig.Warning.Billing.WarningBillingItems != null)
					{
						for (EWarningBillingItem item : tsConfig.Warning.Billing.WarningBillingItems)
						{
							mWarningBillingMap.put(item.ID, item.Text);
						}
					}
				}

				//Order warnings
				if (tsConfig.Warning != null)
				{
					if (tsConfig.Warning.Order != null)
					{
						for (EOrderItem item : tsConfig.Warning.Order.OrderItems)
						{
							mOrderItems.add(item);
						}
					}
				}

				//Billing
				if (tsConfig.Warning != null)
				{
					if (tsConfig.Warning.Billing != null && tsConfig.Warning.Billing.BillingItemGroup != null)
					{
						for (EBillingItemGroup billingItemGroup : tsConfig.Warning.Billing.BillingItemGroup)
						{
							// A later group with the same ID replaces the earlier one.
							mBillingGroupMap.put (billingItemGroup.ID, billingItemGroup);
						}
					}
				}

				//Holding
				if (tsConfig.Warning != null)
				{
					if (tsConfig.Warning.Holding != null && tsConfig.Warning.Holding.WarningHoldingItems != null)
					{
						for (EWarningHoldingItem item : tsConfig.Warning.Holding.WarningHoldingItems)
						{
							mWarningHolingItems.add(item);
						}
					}
				}

			} catch (Exception e) {
				// Only the exception message is logged; anything loaded before the failure stays
				// in the fields.
				logger.error("Parse TSConfig.xml fail!, {}", e.getMessage());

				e.printStackTrace();
			}
		}
	}

}
