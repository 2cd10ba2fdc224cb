package com.garnebex.djchartmode.ta.touch.series;

import com.garnebex.djcore.util.tradetime.TimeOfDay;

import app.chart2.PriceBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Data window that keeps price bars at their indexes within a total range. */
public class DataWindow
{
	/**
	 * A price bar tagged with its slot index and a time-of-day built from its date.
	 */
	public class Entry2 extends PriceBar
	{
		public int mIndex;
		public TimeOfDay mTimeValue;

		public Entry2(int index, PriceBar dto)
		{
			super("", dto.getOpen(), dto.getHigh(), dto.getLow(), dto.getClose(), dto.getVolume());
			m_date = dto.getDate();
			mIndex = index;
			mTimeValue = new TimeOfDay(m_date);
		}

		@Override
		public String toString()
		{
			return "time:" + mTimeValue.toString() + " index:" + mIndex + " " + super.toString();
		}
	}

	private DataWindow()
	{
	}

	/**
	 * start and end seed the window bounds before loadRange, which can only widen them.
	 */
	public DataWindow(int total, int start, int end, List<PriceBar> datas)
	{
		this();
		mStartIndex = start;
		mEndIndex = end;
		loadRange(total, start, end, datas);
	}

	/** Sets the total and resizes the vector to it. */
	public void setTotal(int total)
	{
		mTotal = total;
		mDataVector.setSize(mTotal);
	}

	/**
	 * Loads a sub-range of data into the vector at positions [start..end].
	 * The datas list contains only the entries for this range (indexed from 0).
	 */
	public <T extends PriceBar> void loadRange(int total, int start, int end, List<T> datas)
	{
		setTotal(total);
		// The total is applied even when the range is rejected.
		if (total <= 0 || start < 0 || end < 0)
		{
			return;
		}
		if (start < mStartIndex)
		{
			mStartIndex = start;
		}
		if (end > mEndIndex)
		{
			mEndIndex = end;
		}
		int dataIndex = 0;
		for (int i = start; i <= end; i++)
		{
			T preData = datas.get(dataIndex++);
			Entry2 entry = null;

			// Existing Entry2 objects are stored as is, keeping their own mIndex.
			if (preData instanceof Entry2)
			{
				entry = (Entry2) preData;
			}
			else if (preData != null && preData != PriceBar.Empty)
			{
				if (preData.getDate() != null)
				{
					entry = new Entry2(i, preData);
				}

			}

			mDataVector.set(i, entry);

		}

	}

	/**
	 * Source entries are inserted at the front, shifting existing ones and the loaded range right,
	 * then the vector is sized to the new total and every index is renumbered.
	 */
	public void append(DataWindow srcWindow)
	{
		int newSize = mTotal + srcWindow.getTotal();
		ArrayList<DataWindow.Entry2> tmpEntries = srcWindow.getRange(srcWindow.mStartIndex, srcWindow.mEndIndex);
		for (int i = 0; i < tmpEntries.size(); i++)
		{
			mDataVector.insertElementAt(tmpEntries.get(i), i);
		}
		setTotal(newSize);
		if (tmpEntries.size() > 0)
		{
			mStartIndex = 0;
			mEndIndex += tmpEntries.size();
		}

		for (int i = 0; i < mDataVector.size(); ++i)
		{
			Entry2 e = mDataVector.get(i);
			if (e != null)
			{
				e.mIndex = i;
			}
		}
	}

	public void copyFrom(DataWindow srcWindow)
	{

		int total = srcWindow.mTotal;
		int start = srcWindow.mStartIndex;
		int end = srcWindow.mEndIndex;
		loadRange(total, start, end, srcWindow.getRange(start, end));

	}

	/**
	 * Swapped bounds are reordered and max is clamped to the last slot, e.g. getRange(5, 2) on 4
	 * slots returns slots 2 and 3.
	 */
	public ArrayList<DataWindow.Entry2> getRange(int min, int max)
	{
		if (min < 0 || max < 0)
		{
			return new ArrayList<DataWindow.Entry2>();
		}
		if (min > max)
		{
			int temp = max;
			max = min;
			min = temp;
		}
		if (min < 0)
		{
			min = 0;
		}
		if (max >= mDataVector.size() - 1)
		{
			max = mDataVector.size() - 1;
		}
		if (min > max)
		{
			return new ArrayList<DataWindow.Entry2>();
		}

		return new ArrayList<DataWindow.Entry2>(mDataVector.subList(min, max + 1));
	}

	/**
	 * Returns entry at given index, or null if invalid.
	 */
	public Entry2 getEntry(int index)
	{
		Entry2 entry = null;
		try
		{
			entry = mDataVector.get(index);
		}
		catch (IndexOutOfBoundsException e)
		{

		}
		return entry;
	}

	public int getStartIndex()
	{
		return mStartIndex;
	}

	public int getEndIndex()
	{
		return mEndIndex;
	}

	public int getTotal()
	{
		return mTotal;
	}

	protected int mTotal = 0;
	protected Vector<Entry2> mDataVector = new Vector<Entry2>();

	protected int mStartIndex;
	protected int mEndIndex;
}
