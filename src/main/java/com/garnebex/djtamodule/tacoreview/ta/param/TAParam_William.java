/*
 * Holds three lines, each a day count with its own on/off flag, defaulting to 14, 28 and 42 days,
 * all on. The values go to and from a flat six-element string array of alternating day count and
 * flag. They are copied through the copy constructor, appended to the base command when the
 * parameter is enabled, and shown in a compact summary string.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_William extends TAParam {
	private static final int MAX = 3;
	
	public TechnicalIndicator m_TAType = TechnicalIndicator.William;
	
	/**
	 * Entry i of mDays and entry i of mEnables together describe line i.
	 */
	public int[] mDays = new int[MAX];
	public boolean[] mEnables = new boolean[MAX];

	public TAParam_William() {
		for (int i = 0; i < MAX; i++)
			mEnables[i] = true;
		mDays[0] = 14;
		mDays[1] = 28;
		mDays[2] = 42;
	}

	/**
	 * Copies only the day counts and flags from p; base-class fields come from the base
	 * no-argument constructor.
	 */
	public TAParam_William(TAParam_William p) {
		for (int i = 0; i < MAX; i++) {
			mDays[i] = p.mDays[i];
			mEnables[i] = p.mEnables[i];
		}
	}

	@Override
	public boolean fromValues(Object[] values) {
		// Returns false without changing anything unless exactly six values are given; a value
		// that is not a String, or a day that is not numeric, throws.
		if (values.length != 6)
			return false;

		for (int i = 0; i < MAX; i++) {
			mDays[i] = Integer.valueOf((String) values[i * 2]);
			// Boolean.valueOf gives true only for "true", ignoring case, so any other text turns
			// the line off.
			mEnables[i] = Boolean.valueOf((String) values[i * 2 + 1]);
		}
		return true;
	}

	@Override
	public Object[] toValues() {
		int length = 0;
		length = MAX * 2;
		Object[] finalReturn = new Object[length];
		for (int i = 0; i < MAX; i++) {
			// Even slots hold day counts and odd slots hold flags, matching the layout fromValues
			// reads.
			finalReturn[i * 2] = String.valueOf(mDays[i]);
			finalReturn[i * 2 + 1] = String.valueOf(mEnables[i]);
		}
		return finalReturn;

	}

	@Override
	public TAParam copy() {
		return new TAParam_William(this);
	}

	@Override
	public String buildCommand() {

		// While disabled, only the base command is sent, with no per-line values.
		if (!isEnable())
			return super.buildCommand();

		StringBuilder sb = new StringBuilder();

		sb.append(super.buildCommand());
		// Lines are numbered from 1. With the defaults this appends
		// &r1_enable=1&r2_enable=1&r3_enable=1&day1=14&day2=28&day3=42.
		for (int i = 1; i <= MAX; i++) {
			sb.append("&r" + i + "_enable=" + (mEnables[i - 1] ? "1" : "0"));
		}
		for (int i = 1; i <= MAX; i++) {
			sb.append("&day" + i + "=" + mDays[i - 1]);
		}

		return sb.toString();
	}

	@Override
	public boolean equals(Object target) {

		// Compares only the day counts and flags; base-class state is not compared.
		if (!(target instanceof TAParam_William))
			return false;
		TAParam_William bP = (TAParam_William) target;

		for (int i = 0; i < MAX; i++) {
			if (mDays[i] != bP.mDays[i])
				return false;
			if (mEnables[i] != bP.mEnables[i])
				return false;
		}

		return true;
	}

	@Override
	public boolean isLineEnable(int index) {
		// An index outside 0 to 2 counts as disabled rather than throwing.
		if (index >= MAX || index < 0)
			return false;
		return mEnables[index];
	}

	@Override
	public TechnicalIndicator getTAType() {
		return m_TAType;
	}

	@Override
	protected String composeDisplayString(String nameDisplay) {
		// With the defaults, this gives "name (14|1,28|1,42|1)".
		String display = String.format("%s (%d|%d,%d|%d,%d|%d)", nameDisplay,
				mDays[0], mEnables[0] ? 1 : 0, mDays[1], mEnables[1] ? 1 : 0,
				mDays[2], mEnables[2] ? 1 : 0);
		return display;
	}

	@Override
	public int getLineCount() {
		return MAX;
	}

	@Override
	public int getLineMappingIndex(int index) {
		// Lines are stored in display order, so each index maps to itself.
		return index;
	}
}
