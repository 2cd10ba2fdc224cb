/*
 * Collects positioned axis time labels: at most one start label plus growing bold and thin lists,
 * filled by the set and add methods and emptied by clear. hitTest checks the start label, then the
 * bold list, then the thin list, and returns true at the first label whose rect overlaps the given
 * rect.
 */
package com.garnebex.djchartmode.ta.touch.series.labels;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Holds the axis labels: the start time label and the bold and thin time
 * labels.
 *
 */
public class AxisLabels
{
	protected LabelText mStartTimeLocation;

	protected ArrayList<LabelText> mBoldTimeLocationList;
	protected ArrayList<LabelText> mThinTimeLocationList;

	public AxisLabels()
	{
		mBoldTimeLocationList = new ArrayList<LabelText>();
		mThinTimeLocationList = new ArrayList<LabelText>();
	}

	public LabelText getStartTimeLocation()
	{

		return mStartTimeLocation;

	}

	public ArrayList<LabelText> getBoldTimeLocationList()
	{

		return mBoldTimeLocationList;

	}

	public ArrayList<LabelText> getThinTimeLocationList()
	{

		return mThinTimeLocationList;

	}

	public void setStartTimeLocation(LabelText currentLocation)
	{

		mStartTimeLocation = currentLocation;

	}

	public void addBoldTimeLocation(LabelText currentLocation)
	{

		mBoldTimeLocationList.add(currentLocation);

	}

	public void addThinTimeLocation(LabelText currentLocation)
	{

		mThinTimeLocationList.add(currentLocation);

	}

	/**
	 * Overlap needs positive area: a label at (0,0,10,10) and a rect at (10,0,20,10) only share an
	 * edge, so Rect.intersects gives false.
	 */
	public boolean hitTest(Rect rect)
	{

		if (mStartTimeLocation != null)
		{
			if (mStartTimeLocation.getLocationRect().intersects(rect.left, rect.top, rect.right, rect.bottom))
			{
				return true;
			}
		}
		for (LabelText label : mBoldTimeLocationList)
		{
			if (label.getLocationRect().intersects(rect.left, rect.top, rect.right, rect.bottom))
			{
				return true;
			}
		}
		for (LabelText label : mThinTimeLocationList)
		{
			if (label.getLocationRect().intersects(rect.left, rect.top, rect.right, rect.bottom))
			{
				return true;
			}
		}
		return false;

	}

	/**
	 * The lists are emptied in place, so lists already obtained from the getters become empty too.
	 */
	public void clear()
	{
		mStartTimeLocation = null;
		mBoldTimeLocationList.clear();
		mThinTimeLocationList.clear();
	}

}
