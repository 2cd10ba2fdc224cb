/*
 * Holds one symbol's latest quote as display-ready strings and colors, covering the regular
 * session and the intraday odd-lot block. getQuoteFieldIds builds the subscription id array from
 * the fixed gQuoteFieldID list, swapping in configured ids for price, bid and ask. That array must
 * exist before either update method runs, because both key mQuoteFieldValueMap by it.
 * updateFromFields reads a positional Field array in gQuoteFieldID order, while updateFromQuote
 * looks each id up in a QuoteTable. Both refill the public fields and the two lookup maps, and
 * both skip the update when the trade-date field is missing or empty.
 */
package com.garnebex.djcoretrade.dataagent.price;

import android.util.SparseArray;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.data.setting.TradeSettingData;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteFields
{
	public String mTradeDate = "";
	public String mTradeExactDate = "";
	public String mPreClose = "";
	public String mPriceValue = "";
	public String mRefPriceValue = "";
	public Integer mPriceColor = 0;
	public SettleState mSettle = SettleState.Invalid;
	public String mUpLimit = "";
	public String mDownLimit = "";
	public String mPriceChangeValue = "";
	public int mPriceChangeColor = 0;
	public int mPriceChangeUpDown = 0;
	public String mPriceChangeRatioValue = "";
	public int mPriceChangeRatioColor = 0;
	public int mPriceChangeRatioUpDown = 0;
	/**
	 * mState and mSymbolStatus start as null, unlike the other strings here, which start empty,
	 * until an accepted update fills them.
	 */
	public String mState;
	public String mSymbolStatus;
	public String mBidValue = "";
	public int mBidColor = 0;
	public String mAskValue = "";
	public int mAskColor = 0;
	public String mVolumeValue = "0";
	public int mVolumeColor = 0;

	public String mOddIntradayTime = "";
	public String mOddIntradayPriceValue = "";
	public int mOddIntradayPriceColor = 0;
	public String mOddIntradayPriceChangeValue = "";
	public int mOddIntradayPriceChangeColor = 0;
	public int mOddIntradayPriceChangeUpDown = 0;
	public String mOddIntradayVolumeValue = "";
	public int mOddIntradayVolumeColor = 0;
	public String mOddBestBid1Value = "";
	public String mOddBestAsk1Value = "";
	public String mOddPreCloseValue = "";
	public String mOddUpLimitValue = "";
	public String mOddDownLimitValue = "";
	public String mOddHigh = "";
	public String mOddLow = "";
	public SettleState mOddSettlement = SettleState.Invalid;
	
	private String mSymbolID = "";
	public boolean mIsReady; // 報價資料是否完整，前一日收盤價

	/**
	 * Keyed by the unsubstituted ids in gQuoteFieldID, so getField finds entries by those ids even
	 * when getQuoteFieldIds swapped price, bid or ask for a configured id.
	 */
	private SparseArray<Field> mQuoteFieldIdMap = new SparseArray<>();

	// key 報價欄位id，value 報價欄位value
	private Map<Integer, String> mQuoteFieldValueMap = new HashMap<>();

	public String getSymbolId()
	{
		return mSymbolID;
	}

	/**
	 * Order matters: updateFromFields reads its fields array by position in this list. Index 0 is
	 * the trade date that gates an update, 1 the price, 10 and 11 the change amount and ratio, and
	 * 14 to 24 the odd-lot block; inserting or reordering entries shifts every position after it.
	 */
	static List<Integer> gQuoteFieldID = Arrays.asList(3,//成交日期
													   48,//價格
													   6,//前一日收盤價
													   10,//漲停價
													   11,//跌停價
													   6006,//買進
													   6007,//賣出
													   39,//參考價格
													   12,//交易狀態
													   6015,//商品狀態
													   78,//漲\跌金額
													   79,//漲/跌幅
													   47,//成交時間
													   51,//成交量
													   30028,//整股盤中資訊時間
													   30022,//整股盤中資訊價格
													   30024,//整股盤中資訊漲\跌金額
													   30026,//整股盤中資訊成交量
													   827,//整股盤中資訊最後買價
													   837,//整股盤中資訊最後賣價
													   850,//整股盤中資訊昨日收盤價
													   853,//整股盤中資訊漲停價
													   854,//整股盤中資訊跌停價
													   851,//整股盤中資訊當日最高價
													   852//整股盤中資訊當日最低價
													  );

	/**
	 * Cached result of getQuoteFieldIds; null until that method first runs.
	 */
	private static int[] mQuoteFieldIDArr;

	/**
	 * 回傳空的報價欄位id陣列
	 */
	public static int[] getNoFieldIds()
	{
		int[] QuoteNoFieldIDArr = {};

		return QuoteNoFieldIDArr;
	}

	public static int[] getQuoteFieldIds()
	{
		// The array is rebuilt only when it is missing or its length differs from gQuoteFieldID.
		// Since that list has a fixed 25 entries, the first call builds it and later calls return
		// the same array without rereading trade settings.
		if (mQuoteFieldIDArr == null || mQuoteFieldIDArr.length != gQuoteFieldID.size())
		{
			mQuoteFieldIDArr = new int[gQuoteFieldID.size()];
			int index = 0;

			// Only ids 48, 6006 and 6007 can be replaced, and only when trade settings are enabled
			// and both the setting data and its mTradePriceType_BList exist. The first entry of
			// the matching kind (Price, Bid or Ask) whose name passes the numeric check supplies
			// the new id, parsed from that name. Every other id, and these three when no match
			// exists, is copied unchanged.
			for (Integer id : gQuoteFieldID)
			{
				// 更改成動態判別交易區-報價的顯示(商品報價訂閱)
				if (TradeUtil.isTradeSettingEnabled())
				{
					TradeSettingData tradeSettingData = TradeSettingHelper.getInstance().getTradeSettingData();
					if(tradeSettingData != null)
					{
						List<QuoteField> fields = tradeSettingData.mTradePriceType_BList;
						if (fields != null)
						{
							for (QuoteField quoteField : fields)
							{
								if (quoteField != null && TradeUtil.isNumeric(quoteField.getName()))
								{
									if (id == 48 && quoteField == QuoteField.Price)
									{
										id = Integer.parseInt(quoteField.getName());
										break;
									} else if (id == 6006 && quoteField == QuoteField.Bid)
									{
										id = Integer.parseInt(quoteField.getName());
										break;
									} else if (id == 6007 && quoteField == QuoteField.Ask)
									{
										id = Integer.parseInt(quoteField.getName());
										break;
									}
								}
							}
						}
					}
				}
				// index follows list order, so position i of the result always corresponds to
				// gQuoteFieldID.get(i), whether substituted or not.
				mQuoteFieldIDArr[index] = id;
				index++;
			}
		}

		return mQuoteFieldIDArr;
	}

	/**
	 * 更新報價
	 *
	 * @param symbolID
	 * @param fields   the update fields
	 * @see #updateFromQuote
	 */
	public boolean updateFromFields(String symbolID, SettleState settleState, QuoteValue[] qdatas, Field[] fields, boolean isReady)
	{
		// The symbol id is stored even when the update is rejected below, so getSymbolId can name
		// a symbol whose quote was not applied.
		mSymbolID = symbolID;

		// fields must hold one entry per gQuoteFieldID id, in that order. Fewer entries than
		// mQuoteFieldIDArr.length throw in the first loop, and more than the list size throw in
		// the map loop at the end.
		Field field = fields[0];

		if (field != null && !"".equals(field.value))
		{
			mQuoteFieldValueMap.clear();
			// Requires getQuoteFieldIds to have run. Value-map keys are the possibly substituted
			// ids, so getFieldValue must be called with those ids.
			for (int i = 0; i < mQuoteFieldIDArr.length; i++)
			{
				int key = mQuoteFieldIDArr[i];
				mQuoteFieldValueMap.put(key, fields[i].value);
			}
			mTradeDate = field.value;
			// Positions 1, 10, 11 and 16 are cast to PriceField or PriceChangeField, so the caller
			// must place those subclasses there or the cast throws.
			PriceField field1 = (PriceField) fields[1];
			mPriceValue = field1.value;
			mPriceColor = field1.color;
			// The settle state comes from the caller here, whereas updateFromQuote reads it from
			// the table.
			mSettle = settleState;
			mPreClose = fields[2].value;
			mUpLimit = fields[3].value;
			mDownLimit = fields[4].value;
			mBidValue = fields[5].value;
			mBidColor = fields[5].color;
			mAskValue = fields[6].value;
			mAskColor = fields[6].color;
			mRefPriceValue = fields[7].value;
			mState = fields[8].value;
			mSymbolStatus = fields[9].value;
			mTradeExactDate = fields[12].value;
			mVolumeValue = fields[13].value;
			mVolumeColor = fields[13].color;

			PriceChangeField changeField = (PriceChangeField) fields[10];
			mPriceChangeValue = changeField.value;
			mPriceChangeColor = changeField.color;
			mPriceChangeUpDown = changeField.updownState;
			changeField = (PriceChangeField) fields[11];
			mPriceChangeRatioValue = changeField.value;
			mPriceChangeRatioColor = changeField.color;
			mPriceChangeRatioUpDown = changeField.updownState;

			mOddIntradayTime = fields[14].value;
			mOddIntradayPriceValue = fields[15].value;
			mOddIntradayPriceColor = fields[15].color;

			changeField = (PriceChangeField) fields[16];
			mOddIntradayPriceChangeValue = changeField.value;
			mOddIntradayPriceChangeColor = changeField.color;
			mOddIntradayPriceChangeUpDown = changeField.updownState;
			mOddIntradayVolumeValue = fields[17].value; //整股盤中資訊成交量 30026
			mOddIntradayVolumeColor = fields[17].color;
			mOddBestBid1Value = fields[18].value; // 整股盤中資訊最佳買價    827
			mOddBestAsk1Value = fields[19].value; // 整股盤中資訊最佳賣價    837
			mOddPreCloseValue = fields[20].value; // 整股盤中資訊昨日收盤價  850
			mOddUpLimitValue = fields[21].value; // 整股盤中資訊漲停價      853
			mOddDownLimitValue = fields[22].value; // 整股盤中資訊跌停價      854
			mOddHigh = fields[23].value; // 整股盤中資訊當日最高價  851
			mOddLow = fields[24].value; // 整股盤中資訊當日最低價  852

			if (mQuoteFieldIdMap != null)
			{
				mQuoteFieldIdMap.clear();
				for (int i = 0; i < fields.length; i++)
				{
					mQuoteFieldIdMap.put(gQuoteFieldID.get(i), fields[i]);
				}
			}

			// isReady is stored exactly as given; the NotReady override exists only in
			// updateFromQuote.
			mIsReady = isReady;
			return true;
		}
		return false;
	}

	/**
	 * 更新報價
	 *
	 * @param symbolID
	 * @param qtable   the update model
	 */
	public boolean updateFromQuote(String symbolID, QuoteTable qtable, boolean isReady)
	{
		// 1. to get updated quote by record
		mSymbolID = symbolID;
		// A null table returns false after mSymbolID has already been overwritten.
		if (qtable == null)
		{
			return false;
		}

		// Only the trade-date field decides whether to apply the update. Every later getFieldById
		// result is dereferenced directly, so once the date is present the table must hold each
		// listed id.
		Field field = qtable.getFieldById(gQuoteFieldID.get(0));

		// 欄位存在且值不為空字串時才更新
		if (field != null && !"".equals(field.value))
		{
			mQuoteFieldValueMap.clear();
			// Each value is looked up by the base list id but stored under the matching entry of
			// mQuoteFieldIDArr. For a substituted price id, the value map therefore holds the
			// table's field 48 under the configured id.
			for (int i = 0; i < mQuoteFieldIDArr.length; i++)
			{
				int key = mQuoteFieldIDArr[i];
				mQuoteFieldValueMap.put(key, qtable.getFieldById(gQuoteFieldID.get(i)).value);
			}
			mTradeDate = field.value;
			PriceField field1 = (PriceField) qtable.getFieldById(gQuoteFieldID.get(1));
			mPriceValue = field1.value;
			mPriceColor = field1.color;
			mSettle = qtable.getDataSource();
			mPreClose = qtable.getFieldById(6).value;
			mUpLimit = qtable.getFieldById(10).value;
			mDownLimit = qtable.getFieldById(11).value;
			mBidValue = qtable.getFieldById(6006).value;
			mBidColor = qtable.getFieldById(6006).color;
			mAskValue = qtable.getFieldById(6007).value;
			mAskColor = qtable.getFieldById(6007).color;
			mRefPriceValue = qtable.getFieldById(39).value;
			mState = qtable.getFieldById(12).value;
			mSymbolStatus = qtable.getFieldById(6015).value;
			mTradeExactDate = qtable.getFieldById(47).value;
			mVolumeValue = qtable.getFieldById(51).value;
			mVolumeColor = qtable.getFieldById(51).color;

			PriceChangeField field3 = (PriceChangeField) qtable.getFieldById(78);
			mPriceChangeValue = field3.value;
			mPriceChangeColor = field3.color;
			mPriceChangeUpDown = field3.updownState;
			PriceChangeField field2 = (PriceChangeField) qtable.getFieldById(79);
			mPriceChangeRatioValue = field2.value;
			mPriceChangeRatioColor = field2.color;
			mPriceChangeRatioUpDown = field2.updownState;

			mOddIntradayTime = qtable.getFieldById(30028).value; // 整股盤中資訊資料更新時間 30028
			Field field5 = qtable.getFieldById(30022);
			mOddIntradayPriceValue = field5.value;
			mOddIntradayPriceColor = field5.color;
			field3 = (PriceChangeField) qtable.getFieldById(30023);
			mOddIntradayPriceChangeValue = field3.value;
			mOddIntradayPriceChangeColor = field3.color;
			mOddIntradayPriceChangeUpDown = field3.updownState;
			Field field6 = qtable.getFieldById(30026);
			mOddIntradayVolumeValue = field6.value; //整股盤中資訊成交量 30026
			mOddIntradayVolumeColor = field6.color;
			mOddBestBid1Value = qtable.getFieldById(827).value; // 整股盤中資訊最佳買價    827
			mOddBestAsk1Value = qtable.getFieldById(837).value; // 整股盤中資訊最佳賣價    837
			mOddPreCloseValue = qtable.getFieldById(850).value; // 整股盤中資訊昨日收盤價  850
			mOddUpLimitValue = qtable.getFieldById(853).value; // 整股盤中資訊漲停價      853
			mOddDownLimitValue = qtable.getFieldById(854).value; // 整股盤中資訊跌停價      854
			mOddHigh = qtable.getFieldById(851).value; // 整股盤中資訊當日最高價  851
			mOddLow = qtable.getFieldById(852).value; // 整股盤中資訊當日最低價  852
			mOddSettlement = qtable.getQuoteTable();

			if (mQuoteFieldIdMap != null)
			{
				mQuoteFieldIdMap.clear();
				for (int i = 0; i < gQuoteFieldID.size(); i++)
				{
					mQuoteFieldIdMap.put(gQuoteFieldID.get(i), qtable.getFieldById(gQuoteFieldID.get(i)));
				}
			}
			// A NotReady source state forces mIsReady to false regardless of the caller's flag;
			// otherwise the flag is stored as given.
			if (mSettle == SettleState.NotReady)
				mIsReady = false;
			else
				mIsReady = isReady;

			return true;
		}
		return false;
	}


	@Override
	public String toString()
	{

		// One-line summary of the symbol, readiness and main price fields; odd-lot values are left
		// out.
		StringBuilder sb = new StringBuilder();
		sb.append("symbolid=").append(mSymbolID);
		sb.append(", mIsReady=").append(mIsReady);
		sb.append(", preClose=").append(mPreClose);
		sb.append(", price\uff1d").append(mPriceValue);
		sb.append(", mRefPriceValue:").append(mRefPriceValue);
		sb.append(", upLimit=").append(mUpLimit);
		sb.append(", downLimit=").append(mDownLimit);
		sb.append(", bid=").append(mBidValue);
		sb.append(", ask=").append(mAskValue);
		sb.append(", settle=").append(mSettle);

		return sb.toString();
	}

	public Field getField(int fieldId)
	{
		// Ids outside gQuoteFieldID get a new TextField holding "-". Listed ids return the stored
		// field, which is null before the first accepted update or when the table lacked that id.
		if (gQuoteFieldID.contains(fieldId))
		{
			return mQuoteFieldIdMap.get(fieldId);
		}
		else
		{
			return new TextField("-");
		}
	}

	public String getFieldValue(int fieldId)
	{
		// Returns null for ids with no entry, including a base id whose slot was substituted by
		// getQuoteFieldIds.
		return mQuoteFieldValueMap.get(fieldId);
	}
}
