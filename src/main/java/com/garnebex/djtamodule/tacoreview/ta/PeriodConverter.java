/*
 * Converts both ways between the int period codes 0 to 12 and FreqType. For example, code 7
 * becomes FreqType.D and back to 7. Codes outside 1 to 12 become FreqType.Min, which converts back
 * to None (0).
 */
package com.garnebex.djtamodule.tacoreview.ta;

import com.garnebex.djcore.data.model.FreqType;

public class PeriodConverter {

	public static final int None	= 0;

	public static final int Min_1	= 1;
	public static final int Min_5	= 2;
	public static final int Min_10	= 3;
	public static final int Min_15	= 4;
	public static final int Min_30	= 5;
	public static final int Min_60	= 6;
	public static final int Day	= 7;
	public static final int Week	= 8;
	public static final int Month	= 9;
	public static final int AdjDay	= 10;
	public static final int AdjWeek	= 11;
	public static final int AdjMonth= 12;

	/**
	 * One more than the highest code (12), so it equals the number of codes from 0 up.
	 */
	public static final int FREQMAX	= 13;

	/**
	 * Min is the default: None, and any code above 12 or below 1, falls through with it.
	 * toPeriod(99) gives Min, and toCode of that gives 0.
	 */
	public static FreqType toPeriod(int freq) {

		FreqType ft = FreqType.Min;

		switch(freq) {
			case Min_1:
				ft = FreqType.MIN_1;
				break;
			case Min_5:
				ft = FreqType.MIN_5;
				break;
			case Min_10:
				ft = FreqType.MIN_10;
				break;
			case Min_15:
				ft = FreqType.MIN_15;
				break;
			case Min_30:
				ft = FreqType.MIN_30;
				break;
			case Min_60:
				ft = FreqType.MIN_60;
				break;
			case Day:
				ft = FreqType.D;
				break;
			case Week:
				ft = FreqType.W;
				break;
			case Month:
				ft = FreqType.M;
				break;
			case AdjDay:
				ft = FreqType.ADJ_D;
				break;
			case AdjWeek:
				ft = FreqType.ADJ_W;
				break;
			case AdjMonth:
				ft = FreqType.ADJ_M;
				break;
		}

		return ft;
	}

	/**
	 * A FreqType constant not listed here gives None. A null ft throws NullPointerException, as
	 * any switch on a null enum does.
	 */
	public static int toCode(FreqType ft) {

		int period = None;

		switch(ft) {
			case Min:
				period = None;
				break;
			case MIN_1:
				period = Min_1;
				break;
			case MIN_5:
				period = Min_5;
				break;
			case MIN_10:
				period = Min_10;
				break;
			case MIN_15:
				period = Min_15;
				break;
			case MIN_30:
				period = Min_30;
				break;
			case MIN_60:
				period = Min_60;
				break;
			case D:
				period = Day;
				break;
			case W:
				period = Week;
				break;
			case M:
				period = Month;
				break;
			case ADJ_D:
				period = AdjDay;
				break;
			case ADJ_W:
				period = AdjWeek;
				break;
			case ADJ_M:
				period = AdjMonth;
				break;
		}

		return period;
	}
}
