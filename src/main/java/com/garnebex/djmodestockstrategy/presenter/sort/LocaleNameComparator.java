/*
 * Orders FilterSymbolResult entries by getSym using a Collator for the Taiwan locale. The
 * direction comes from SortOrder, and NO compares everything as equal, which leaves a stable
 * sort's order unchanged.
 */
package com.garnebex.djmodestockstrategy.presenter.sort;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import com.garnebex.djmodestockstrategy.model.filter.FilterSymbolResult;

public class LocaleNameComparator implements Comparator {

	private Collator mCollator;
	private SortOrder mOrder;
	
	@Override
	public int compare(Object lhs, Object rhs) {
		// This raw Comparator casts both arguments, so anything that is not a FilterSymbolResult
		// throws ClassCastException.
		return compareNames((FilterSymbolResult) lhs, (FilterSymbolResult) rhs);
	}
	
	public LocaleNameComparator(SortOrder order) {
		mCollator = Collator.getInstance(Locale.TAIWAN);
		mOrder     = order;
	}

	public int compareNames(FilterSymbolResult lhsName, FilterSymbolResult rhsName) {

		switch (mOrder) {
			case ASCENDING:
				return mCollator.compare(lhsName.getSym(), rhsName.getSym());
			case DESCENDING:
				// Descending order swaps the arguments instead of negating the result.
				return mCollator.compare(rhsName.getSym(), lhsName.getSym());
			default: 
				return 0;	
		}
	}
	
}
