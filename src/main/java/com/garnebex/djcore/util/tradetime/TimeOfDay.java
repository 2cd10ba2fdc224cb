/*
 * Holds a time of day, parsed from HHmmss digits or taken from a Date. It keeps the packed integer
 * (93000 for 9:30:00) and minutes since midnight. Hour, minute and second are read back by
 * formatting the stored Date in refreshFields. copy and clone return an instance with its own
 * cloned Date.
 */
package com.garnebex.djcore.util.tradetime;

import dj.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeOfDay {
	private static SimpleDateFormat sHHMMSSFormat = new SimpleDateFormat("HHmmss");
	/**
	 * Indexed by string length minus one, so "93000" is read with "Hmmss" as 9:30:00; a string of
	 * six or more digits uses the HHmmss pattern.
	 */
	private static SimpleDateFormat[] sDataFormatArray = new SimpleDateFormat[]{new SimpleDateFormat("s"), new SimpleDateFormat("ss"), new SimpleDateFormat("mss"), new SimpleDateFormat("mmss"), new SimpleDateFormat("Hmmss"),};
	protected Date mDate;
	protected int mHH;
	protected int mMM;
	protected int mSS;
	protected int mTime;
	protected int mTotalMin;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public TimeOfDay() {

	}

	/**
	 * @param strTime
	 *            digits in HHmmss form, leading zeros may be left out
	 */
	public TimeOfDay(String strTime) {
		mTime = StringUtil.fastParseInt(strTime);
		mTotalMin = TimeOfDay.toMinutes(mTime);

		SimpleDateFormat timeFormat = sHHMMSSFormat;
		if (strTime.length() == 5) {
			timeFormat = sDataFormatArray[4];
		} else if (strTime.length() == 4) {
			timeFormat = sDataFormatArray[3];
		} else if (strTime.length() == 3) {
			timeFormat = sDataFormatArray[2];
		} else if (strTime.length() == 2) {
			timeFormat = sDataFormatArray[1];
		} else if (strTime.length() == 1) {
			timeFormat = sDataFormatArray[0];
		}

		try {
			mDate = timeFormat.parse(strTime);
			refreshFields();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public TimeOfDay(Date date) {
		mDate = date;
		mTime = StringUtil.fastParseInt(sHHMMSSFormat.format(mDate));
		mTotalMin = TimeOfDay.toMinutes(mTime);
		refreshFields();
	}

	public int getTime() {
		return mTime;
	}

	public Date getDate() {
		return mDate;
	}

	public int getHour() {
		return mHH;
	}

	public int getMinute() {
		return mMM;
	}

	public int getTotalMinutes() {
		return mTotalMin;
	}

	private void refreshFields() {
		int time = StringUtil.fastParseInt(sHHMMSSFormat.format(mDate));

		mHH = time / 10000;
		mMM = (time % 10000) / 100;
		mSS = time % 100;
	}

	@Override
	public String toString() {
		return mHH + ":" + mMM + ":" + mSS;
	}

	/**
	 * Seconds are dropped: 134530 gives 13 * 60 + 45 = 825.
	 */
	public static int toMinutes(int time) {
		return (time / 10000) * 60 + ((time % 10000) / 100);
	}

	public TimeOfDay copy() {
		TimeOfDay result = new TimeOfDay();
		if (mDate != null) {
			result.mDate = (Date) this.mDate.clone();
		}

		result.mHH = this.mHH;
		result.mMM = this.mMM;
		result.mSS = this.mSS;
		result.mTime = this.mTime;
		result.mTotalMin = this.mTotalMin;

		return result;
	}
}
