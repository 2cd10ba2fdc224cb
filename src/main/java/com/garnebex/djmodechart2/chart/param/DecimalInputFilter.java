/*
 * Android input filter that rejects an edit if the resulting text would exceed a maximum value or
 * have too many decimal places. Returning an empty string drops the typed text and returning null
 * keeps it; each check runs only when its limit is not the Omits placeholder.
 */
package com.garnebex.djmodechart2.chart.param;

import android.text.InputFilter;
import android.text.Spanned;

import dj.util.StringUtil;

import pkt.field.values.Omits;

public class DecimalInputFilter implements InputFilter {

	private double	m_maxValue = Omits.OmitDouble;
	private int 	m_maxScale = Omits.OmitInt;

	public DecimalInputFilter setMaxScale (int maxScale) {
		this.m_maxScale = maxScale;
		return this;
	}

	@Override
	public CharSequence filter (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// Drops the replaced range so the next step can insert the source there, e.g. dest
			// "12.3" with source "4" at 4..4 gives "12.34".
			String reset = dest.toString().substring(0, dstart)
				+ dest.toString().substring(dend, dest.toString().length());
			String checkingEntry = reset.substring(0, dstart)
				+ source.toString()
				+ reset.substring(dstart, reset.length());

			Double checkEntryValue = StringUtil.fastParseDouble(checkingEntry);

			if (m_maxValue != Omits.OmitDouble) {
				if (!isWithinMaxValue(checkEntryValue)) {
					return "";
				}
			}

			if (m_maxScale != Omits.OmitInt) {
				if (!isScaleValid(checkingEntry)) {
					return "";
				}
			}
		} catch (Exception ignore) {
			// Any exception while building or checking the candidate text rejects the edit.
			return "";
		}

		// return null indicates that the input is ok
		return null;
	}

	private boolean isWithinMaxValue (double checkEntryValue) {
		return !(checkEntryValue > m_maxValue);
	}

	private boolean isScaleValid (String checkingEntry) {
		if (checkingEntry == null || checkingEntry.length() == 0) {
			return true;
		}

		int pointIdx = checkingEntry.indexOf(".");
		if (pointIdx < 0) {
			return true;
		}

		// With a scale limit of 1, "12.34" leaves "34", which is two digits, so the edit is
		// rejected.
		String scaleStr = checkingEntry.substring(pointIdx + 1);
		if (scaleStr.length() > this.m_maxScale) {
			return false;
		}

		return true;
	}
} // end class DecimalInputFilter
