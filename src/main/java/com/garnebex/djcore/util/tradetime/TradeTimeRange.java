/*
 * Holds one trading session as packed HHmmss start and end ints, plus the start in minutes since
 * midnight. Containment is inclusive at both ends, and equality uses start and end only.
 */
package com.garnebex.djcore.util.tradetime;

import dj.util.StringUtil;

public class TradeTimeRange {
	public int mStartDate = 0;
	public int mEndDate = 0;

	public int mStartMin = 0;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public TradeTimeRange() {

	}

	/**
	 * "084500" is stored as 84500, and mStartMin as 8 * 60 + 45 = 525.
	 */
	public TradeTimeRange(String startDate, String endDate) {
		mStartDate = StringUtil.fastParseInt(startDate);
		mEndDate = StringUtil.fastParseInt(endDate);
		mStartMin = TimeOfDay.toMinutes(mStartDate);
	}

	/**
	 * mEndDate > mStartDate and mStartDate <= time <= mEndDate
	 */
	public boolean contains(int time) {
		return (mEndDate > mStartDate) && (time >= mStartDate && time <= mEndDate);
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof TradeTimeRange)) {
			return false;
		} else if (this == object) {
			return true;
		} else {
			TradeTimeRange range = (TradeTimeRange) object;
			return (range.mStartDate == mStartDate) && (range.mEndDate == mEndDate);
		}
	}

	public TradeTimeRange copy() {
		TradeTimeRange result = new TradeTimeRange();
		result.mStartDate = this.mStartDate;
		result.mEndDate = this.mEndDate;
		result.mStartMin = this.mStartMin;
		return result;
	}
}
