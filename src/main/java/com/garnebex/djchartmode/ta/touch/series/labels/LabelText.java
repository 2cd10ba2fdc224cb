/*
 * Pairs a label string with the Rect it occupies on the canvas. The Rect is kept by reference, so
 * later changes to it also move the area AxisLabels.hitTest checks.
 */
package com.garnebex.djchartmode.ta.touch.series.labels;

import android.graphics.Rect;

/**
 * All-in-one, the label-text with the location on canvas.
 * 表示label文字以及在畫布上面的位置.
 *
 */
public class LabelText
{
	protected String mValueString;
	protected Rect mLocationRect;

	public LabelText(String str, Rect textLocation)
	{

		mValueString = str;
		mLocationRect = textLocation;

	}

	public String getValueString()
	{

		return mValueString;

	}

	public Rect getLocationRect()
	{

		return mLocationRect;

	}

	public String toString()
	{
		String output = "";
		output += "[String = " + mValueString + ", Rect = " + mLocationRect + "]";
		return output;
	}

}
