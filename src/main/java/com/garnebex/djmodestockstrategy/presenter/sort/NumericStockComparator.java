/*
 * Orders FilterSymbolResult entries by the decimal value of the string at position mRtIndex in
 * getResult. Descending order swaps the operands, and NO compares everything as equal.
 */
package com.garnebex.djmodestockstrategy.presenter.sort;

import java.math.BigDecimal;
import java.util.Comparator;

import com.garnebex.djmodestockstrategy.model.filter.FilterSymbolResult;

public class NumericStockComparator implements Comparator {

	private SortOrder mOrder;
	/**
	 * The column position is read from each entry's result list, so every entry needs at least
	 * mRtIndex + 1 values.
	 */
	private int       mRtIndex;
	
	@Override
	public int compare(Object lhs, Object rhs) {		
		return compareNumeric((FilterSymbolResult) lhs, (FilterSymbolResult) rhs);
	}

	public NumericStockComparator(SortOrder order, int rtIndex) {
		mOrder  = order;
		mRtIndex = rtIndex;
	}

	public int compareNumeric(FilterSymbolResult String1, FilterSymbolResult String2) {
		switch (mOrder) {
			case ASCENDING:
				// BigDecimal.compareTo ignores scale, so "1.0" and "1" compare equal.
				return parseDecimal(String1.getResult().get(mRtIndex)).compareTo(parseDecimal(String2.getResult().get(mRtIndex)));
			case DESCENDING:
				return parseDecimal(String2.getResult().get(mRtIndex)).compareTo(parseDecimal(String1.getResult().get(mRtIndex)));
			default:
				return 0;
		}

	}

	/**
	 * Text that does not parse counts as zero, so "abc" sorts level with "0". Null is not caught,
	 * because new BigDecimal(null) throws NullPointerException.
	 */
	protected BigDecimal parseDecimal(String bd) {
		BigDecimal o3 = BigDecimal.ZERO;
		try{
			o3 = new BigDecimal(bd);
		} catch (NumberFormatException nfe){
			// non-numeric values sort as zero
		}
		return o3;
	}
}
