/*
 * Reads a list of HHmmss start-end trading sessions and answers questions about it: total and
 * per-session length, which session a time is in or waiting for, and whether a time is nearer the
 * first open or the last close. The constructor builds the ordered session list with a join flag
 * per adjacent pair and one wrap flag. The query methods only read these.
 */
package com.garnebex.djcore.util.tradetime;

import android.util.Log;

import java.util.ArrayList;

public class TradeSchedule {
	/**
	 * Shared instance with no sessions and no join flags; getApproachOpenOrClose returns -1 for
	 * it.
	 */
	public static final TradeSchedule Empty = new TradeSchedule();
	protected ArrayList<TradeTimeRange> mTradeTimeList;
	protected boolean[] mIsContinueRange;

	protected boolean mIsOverOneDay = false;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	private TradeSchedule() {
		mTradeTimeList = new ArrayList<>();
		mIsContinueRange = new boolean[]{};
	}

	/**
	 * @param timeRange
	 *            HHmmssHHmmss ranges separated by ';', for example 084500134500;150000050000
	 */
	public TradeSchedule(String timeRange) {
		mTradeTimeList = new ArrayList<>();
		String[] strRanges = timeRange.split(";");
		// One flag per gap between neighbours, so n segments give n - 1 flags, and
		// isContinueRange(i) describes the join of session i with session i + 1.
		mIsContinueRange = new boolean[strRanges.length - 1];

		for (int j = 0; j < strRanges.length; j++) {
			String strRange = strRanges[j];
			String start = strRange.substring(0, 6);
			String end = strRange.substring(6, 12);
			TradeTimeRange range = new TradeTimeRange(start, end);

			// For 084500134500;150000050000 the second start 150000 is after the first end 134500,
			// so mIsOverOneDay stays false even though the second session itself ends past
			// midnight.
			if (j - 1 >= 0) {
				TradeTimeRange prevRange = mTradeTimeList.get(j - 1);
				// 下一段開始早於上一段結束: 跨日, 夜盤
				if (prevRange.mEndDate > range.mStartDate) {
					mIsOverOneDay = true;
				}

				if (prevRange.mEndDate == 240000 && range.mStartDate == 0) {
					// 24:00 接 00:00 視為連續時段
					mIsContinueRange[j - 1] = true;
				} else {
					mIsContinueRange[j - 1] = false;
				}
			}

			mTradeTimeList.add(range);
		}
	}

	public ArrayList<TradeTimeRange> getRanges() {
		return mTradeTimeList;
	}

	public boolean isContinueRange(int index) {
		return mIsContinueRange[index];
	}

	public float getTotalHours() {
		float hour = 0;
		for (TradeTimeRange range : mTradeTimeList) {
			hour += spanMinutes(range) / (float) 60;
		}

		return hour;
	}

	public float getTotalMinutes() {
		float minute = 0;
		for (TradeTimeRange range : mTradeTimeList) {
			minute += spanMinutes(range);
		}

		return minute;
	}

	public float getRangeHours(int index) {
		float hour = 0;

		TradeTimeRange range = mTradeTimeList.get(index);
		hour += spanMinutes(range) / (float) 60;

		return hour;
	}

	/**
	 * The span of a range in minutes. An overnight range such as 150000050000 wraps past midnight,
	 * so one day is added to its end before taking the span.
	 */
	private static long spanMinutes(TradeTimeRange range) {
		long startMinute = TimeOfDay.toMinutes(range.mStartDate);
		long endMinute = TimeOfDay.toMinutes(range.mEndDate);
		if (endMinute < startMinute) {
			endMinute += 24 * 60;
		}
		return endMinute - startMinute;
	}

	/**
	 * Returns the session that contains the time or, for a time strictly inside a gap, the later
	 * session. A session whose end is not above its start never matches contains, and null comes
	 * back when nothing matches.
	 */
	public TradeTimeRange findRange(int time) {
		int count = mTradeTimeList.size();
		for (int j = 0; j < count; ++j) {
			TradeTimeRange range = mTradeTimeList.get(j);
			if (j > 0) {
				TradeTimeRange prevRange = mTradeTimeList.get(j - 1);
				TradeTimeRange afterRange = range;
				if (time > prevRange.mEndDate && time < afterRange.mStartDate) {
					return range;
				}
			}

			if (range.contains(time)) {
				return range;
			}
		}

		return null;
	}

	/**
	 * @return 0 when the time is taken to be nearer the open, 1 when nearer the close, -1 without ranges
	 */
	public int getApproachOpenOrClose(TimeOfDay time) {
		if (mTradeTimeList.size() == 0) {
			Log.d("ZQ", "getApproachOpenOrClose, mTradeTimeList.size() == 0");
			return -1;
		}

		TradeTimeRange startRange = mTradeTimeList.get(0);
		TradeTimeRange endRange = mTradeTimeList.get(mTradeTimeList.size() - 1);

		// Compares packed HHmmss values, not minutes. With the wrap flag set, first start 150000,
		// last end 050000 and now 160000, startRemainTime is -10000 and -endRemainTime is 110000,
		// so the result is 0; at 040000 they are 110000 and -10000, giving 1.
		int startTime = startRange.mStartDate;
		int endTime = endRange.mEndDate;
		int nowTime = time.getTime();
		double startRemainTime = startTime - nowTime;
		double endRemainTime = endTime - nowTime;

		if (mIsOverOneDay) {
			if (startRemainTime <= 0.0 - endRemainTime) {
				return 0;
			} else {
				return 1;
			}
		} else {
			if (startRemainTime >= 0.0) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof TradeSchedule)) {
			return false;
		} else if (this == object) {
			return true;
		} else {
			TradeSchedule schedule = (TradeSchedule) object;

			if (schedule.mTradeTimeList.size() != mTradeTimeList.size()) {
				return false;
			}

			for (int j = 0; j < schedule.mTradeTimeList.size(); ++j) {
				if (!schedule.mTradeTimeList.get(j).equals(mTradeTimeList.get(j))) {
					return false;
				}
			}

			return true;
		}
	}

	public TradeSchedule copy() {
		TradeSchedule result = new TradeSchedule();
		// Both schedules share this one flag array, while each session is copied on its own.
		result.mIsContinueRange = this.mIsContinueRange;
		result.mIsOverOneDay = this.mIsOverOneDay;
		if (mTradeTimeList != null) {
			for (int j = 0; j < mTradeTimeList.size(); j++) {
				result.mTradeTimeList.add(this.mTradeTimeList.get(j).copy());
			}
		}
		return result;
	}
}
