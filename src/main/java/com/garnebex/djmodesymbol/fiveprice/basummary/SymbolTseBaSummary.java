/*
 * Builds a bid/ask summary for one symbol from a SymbolQuoteTable's MarketData and publishes it as
 * a BASummaryFields object. update() allocates a fresh working object, fills fields 0 to 11 from
 * three bid/ask tick maps and fields 12 to 16 from an up/down tick map, then posts a task to
 * MainThread that swaps the working object into the volatile published reference. The published
 * object is only replaced after it has been filled.
 */
package com.garnebex.djmodesymbol.fiveprice.basummary;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

public class SymbolTseBaSummary
{
	/**
	 * Decimal places kept for the three bid/ask ratios and for the final ratio difference.
	 */
	private final int DividScale4Avg = 2;
	/**
	 * Divisor used by toThousands; quantities are shown as whole multiples of 10000 after half-up
	 * rounding.
	 */
	private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);

	/**
	 * Working object for the update in progress; a new instance is made on every update, so an
	 * object already handed to MainThread is not refilled by a later update.
	 */
	private BASummaryFields mSymbolTSEBidAskItemTemp;
	/**
	 * Object the UI reads; volatile so the assignment made by the posted task is visible to
	 * whichever thread calls getSymbolTSEBidAskItem().
	 */
	private volatile BASummaryFields mSymbolTSEBidAskItem;

	public SymbolTseBaSummary()
	{
		// Starts with an empty object, so the getter does not return null before the first update.
		mSymbolTSEBidAskItem = new BASummaryFields();
	}

	/**
	 * Resets both objects in place; after a posted task has run they can be the same instance,
	 * which is then reset twice.
	 */
	public void clear()
	{
		if (mSymbolTSEBidAskItem != null)
		{
			mSymbolTSEBidAskItem.reset();
		}

		if (mSymbolTSEBidAskItemTemp != null)
		{
			mSymbolTSEBidAskItemTemp.reset();
		}
	}

	public BASummaryFields getSymbolTSEBidAskItem()
	{
		return mSymbolTSEBidAskItem;
	}

	public void update(QuoteTable table)
	{
		// Returns without posting anything when the table or its layout is missing, so the
		// previously published object stays.
		if (table == null) return;

		// Get marketData
		SymbolQuoteTable SymQuoteTable = (SymbolQuoteTable) table;
		MarketData marketData = SymQuoteTable.getLayout();

		if (marketData == null) return;
		
		// A new instance is needed here; refilling the published one would change what readers see
		// while it is half filled.
		mSymbolTSEBidAskItemTemp = new BASummaryFields();

		// Get Bid/Ask
		fillBidAskFields(marketData);

		// Runs even when fillBidAskFields returned early, so fields 12 to 16 can update while 0 to
		// 11 keep the values a new BASummaryFields starts with.
		fillExceptWarrantFields(marketData);

		// The swap happens later on MainThread; until it runs, getSymbolTSEBidAskItem() still
		// returns the previous object.
		MainThread.post(new UpdateItemTask(mSymbolTSEBidAskItemTemp));
	}

	class UpdateItemTask implements Runnable
	{
		BASummaryFields mItem;

		public UpdateItemTask(BASummaryFields item)
		{
			mItem = item;
		}

		@Override
		public void run()
		{
			mSymbolTSEBidAskItem = mItem;
		}

	}

	/**
	 * Each quantity is the total minus both warrant maps for one key (see calcDifference); each
	 * ratio is bid over ask rounded half-up to 2 places, or 0 when ask is 0. Example: bid 30000
	 * and ask 20000 give 1.50.
	 */
	private void fillBidAskFields(MarketData marketData)
	{
		List<HashMap> totalBidAskList = marketData.getTickMaps(QuoteDataType.WholeBidAsk);
		List<HashMap> bidWarrentBidAskList = marketData.getTickMaps(QuoteDataType.BidWarrantBidAsk);
		List<HashMap> askWarrentBidAskList = marketData.getTickMaps(QuoteDataType.AskWarrantBidAsk);

		// All three lists must be non-empty; only the first map of each is used.
		if (totalBidAskList == null || totalBidAskList.size() == 0
				|| bidWarrentBidAskList == null || bidWarrentBidAskList.size() == 0
				|| askWarrentBidAskList == null || askWarrentBidAskList.size() == 0 )
		{
			return;
		}

		HashMap totalBidAsk = totalBidAskList.get(0);
		HashMap bidWarrentBidAsk = bidWarrentBidAskList.get(0);
		HashMap askWarrentBidAsk = askWarrentBidAskList.get(0);

		if (totalBidAsk == null || bidWarrentBidAsk == null || askWarrentBidAsk == null) return;

		BigDecimal exceptWarrantBidQty = calcDifference(40, totalBidAsk, bidWarrentBidAsk, askWarrentBidAsk);
		BigDecimal exceptWarrantAskQty = calcDifference(41, totalBidAsk, bidWarrentBidAsk, askWarrentBidAsk);
		BigDecimal exceptWarrantBAR = null;

		if (exceptWarrantAskQty.compareTo(BigDecimal.ZERO) == 0)
		{
			exceptWarrantBAR = new BigDecimal(0);
		}
		else
		{
			exceptWarrantBAR = exceptWarrantBidQty.divide(exceptWarrantAskQty, DividScale4Avg, BigDecimal.ROUND_HALF_UP);
		}

		BigDecimal totalBidQty = calcDifference(42, totalBidAsk, bidWarrentBidAsk, askWarrentBidAsk);
		BigDecimal totalAskQty = calcDifference(43, totalBidAsk, bidWarrentBidAsk, askWarrentBidAsk);
		BigDecimal totalBAR = null;

		if (totalAskQty.compareTo(BigDecimal.ZERO) == 0)
		{
			totalBAR = new BigDecimal(0);
		}
		else
		{
			totalBAR = totalBidQty.divide(totalAskQty, DividScale4Avg, BigDecimal.ROUND_HALF_UP);
		}


		BigDecimal tsBidQty = calcDifference(97, totalBidAsk, bidWarrentBidAsk, askWarrentBidAsk);
		BigDecimal tsAskQty = calcDifference(98, totalBidAsk, bidWarrentBidAsk, askWarrentBidAsk);
		BigDecimal tsBAR = null;

		if (tsAskQty.compareTo(BigDecimal.ZERO) == 0)
		{
			tsBAR = new BigDecimal(0);
		}
		else
		{
			tsBAR = tsBidQty.divide(tsAskQty, DividScale4Avg, BigDecimal.ROUND_HALF_UP);
		}

		// Difference of the first two ratios, taken at 3 places before rounding to 2, so it can
		// differ from field 2 minus field 5. Example: 30000/20000 = 1.500 and 45000/40000 = 1.125
		// give 0.375, rounded to 0.38, while the shown ratios 1.50 and 1.13 differ by 0.37. Either
		// ask being 0 gives 0.
		BigDecimal BAR = null;

		if (exceptWarrantAskQty.compareTo(BigDecimal.ZERO) != 0 && totalAskQty.compareTo(BigDecimal.ZERO) != 0)
		{
			BigDecimal BAR1 = exceptWarrantBidQty.divide(exceptWarrantAskQty, 3, RoundingMode.HALF_UP);
			BigDecimal BAR2 = totalBidQty.divide(totalAskQty, 3, RoundingMode.HALF_UP);
			BAR = BAR1.subtract(BAR2);
		}
		else
		{
			BAR = new BigDecimal(0);
		}

		BAR = BAR.setScale(DividScale4Avg, BigDecimal.ROUND_HALF_UP);

		// Scaling happens after the ratios, which use the raw quantities; 25000 becomes 3 and
		// 24999 becomes 2.
		exceptWarrantBidQty = toThousands(exceptWarrantBidQty);
		totalBidQty = toThousands(totalBidQty);
		exceptWarrantAskQty = toThousands(exceptWarrantAskQty);
		totalAskQty = toThousands(totalAskQty);
		tsBidQty = toThousands(tsBidQty);
		tsAskQty = toThousands(tsAskQty);

		// Differences are taken on the scaled values, so they can differ from scaling the raw
		// difference.
		BigDecimal bidQtyDiff = exceptWarrantBidQty.subtract(totalBidQty);
		BigDecimal askQtyDiff = exceptWarrantAskQty.subtract(totalAskQty);

		mSymbolTSEBidAskItemTemp.getField(0).value = exceptWarrantBidQty.toString();
		mSymbolTSEBidAskItemTemp.getField(1).value = exceptWarrantAskQty.toString();
		mSymbolTSEBidAskItemTemp.getField(2).value = exceptWarrantBAR.toString();

		mSymbolTSEBidAskItemTemp.getField(3).value = totalBidQty.toString();
		mSymbolTSEBidAskItemTemp.getField(4).value = totalAskQty.toString();
		mSymbolTSEBidAskItemTemp.getField(5).value = totalBAR.toString();

		mSymbolTSEBidAskItemTemp.getField(6).value = tsBidQty.toString();
		mSymbolTSEBidAskItemTemp.getField(7).value = tsAskQty.toString();
		mSymbolTSEBidAskItemTemp.getField(8).value = tsBAR.toString();

		// Only the two quantity differences get a leading + when positive.
		setColoredValue(mSymbolTSEBidAskItemTemp.getField(9), bidQtyDiff, true);
		setColoredValue(mSymbolTSEBidAskItemTemp.getField(10), askQtyDiff, true);
		setColoredValue(mSymbolTSEBidAskItemTemp.getField(11), BAR, false);
	}

	/**
	 * Color code 2 marks positive, 3 negative and 1 zero; the text is the BigDecimal's toString,
	 * so scale is kept, e.g. a zero ratio difference shows as 0.00.
	 */
	private void setColoredValue(Field field, BigDecimal value, boolean isAddPlus)
	{
		if (value.compareTo(BigDecimal.ZERO) == 1)
		{
			field.color = 2;
			if (isAddPlus)
			{
				field.value = "+" + value.toString();
			}
			else
			{
				field.value = value.toString();
			}

		}
		else if (value.compareTo(BigDecimal.ZERO) == -1)
		{
			field.color = 3;
			field.value = value.toString();
		}
		else
		{
			field.color = 1;
			field.value = value.toString();
		}
	}

	/**
	 * Copies keys 56 to 60 of the first ExceptWarrantUpDown map into fields 12 to 16 as text; a
	 * missing value leaves that field untouched.
	 */
	private void fillExceptWarrantFields(MarketData marketData)
	{
		List<HashMap> exceptWarrantUpDownList = marketData.getTickMaps(QuoteDataType.ExceptWarrantUpDown);

		if (exceptWarrantUpDownList == null || exceptWarrantUpDownList.size() == 0) return;

		HashMap upDownItem = exceptWarrantUpDownList.get(0);

		setFieldValue(mSymbolTSEBidAskItemTemp.getField(12), upDownItem.get(56));
		setFieldValue(mSymbolTSEBidAskItemTemp.getField(13), upDownItem.get(57));
		setFieldValue(mSymbolTSEBidAskItemTemp.getField(14), upDownItem.get(58));
		setFieldValue(mSymbolTSEBidAskItemTemp.getField(15), upDownItem.get(59));
		setFieldValue(mSymbolTSEBidAskItemTemp.getField(16), upDownItem.get(60));
	}

	private void setFieldValue(Field field, Object value)
	{
		if (field == null || value == null) return;

		field.value = value.toString();
	}

	/**
	 * Returns total minus (bid warrant plus ask warrant) for one key, e.g. 50000 - (12000 + 8000)
	 * = 30000. Any missing or blank value makes the whole result 0 rather than a partial
	 * difference.
	 */
	private BigDecimal calcDifference(int filed, HashMap totalBidAsk, HashMap bidWarrentBidAsk, HashMap askWarrentBidAsk)
	{
		Object totalItem = totalBidAsk.get(filed);
		Object bidWarrentItem = bidWarrentBidAsk.get(filed);
		Object askWarrentItem = askWarrentBidAsk.get(filed);

		if (totalItem == null || bidWarrentItem == null || askWarrentItem == null) return new BigDecimal(0);


		String totalStr = String.valueOf(totalItem);
		String bidWarrentStr = String.valueOf(bidWarrentItem);
		String askWarrentStr = String.valueOf(askWarrentItem);

		if(QuoteFormatUtil.isBlankValue(totalStr) || QuoteFormatUtil.isBlankValue(bidWarrentStr) || QuoteFormatUtil.isBlankValue(askWarrentStr)) return new BigDecimal(0);

		BigDecimal totalValue = new BigDecimal(totalStr);
		BigDecimal bidWarrentValue = new BigDecimal(bidWarrentStr);
		BigDecimal askWarrentValue = new BigDecimal(askWarrentStr);

		BigDecimal result = totalValue.subtract(bidWarrentValue.add(askWarrentValue));

		return result;
	}

	/**
	 * Divides by 10000 and rounds half-up to an integer, so -15000 becomes -2; null becomes 0.
	 */
	private BigDecimal toThousands(BigDecimal value)
	{
		if (value == null) return new BigDecimal(0);

		return value.divide(TEN_THOUSAND, 0, BigDecimal.ROUND_HALF_UP);
	}
}
