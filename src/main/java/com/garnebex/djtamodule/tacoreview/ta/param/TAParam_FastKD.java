/*
 * Holds the two settings of a fast KD indicator, a day period (default 9) and an RSV weight
 * (default 3). These render as "&day=9&rsvweight=3" in the command, "<classic> (9,3)" for display
 * and ["9","3"] for storage. It draws two lines, each enabled while its index is in range, and
 * equals compares both settings.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_FastKD extends TAParam
{
	public int mDay;
	public int mRSVWeight;
	private static final int MAX = 2;
	private static String Command_Param_Day = "day";
	private static String Command_Param_RSVWeight = "rsvweight";
	@Override
	public TAParam copy()
	{
		TAParam_FastKD m = new TAParam_FastKD();
		m.mDay = mDay;
		m.mRSVWeight = mRSVWeight;
		return m;
	}

	@Override
	public String buildCommand()
	{
		// When isEnable() is false only the base command is returned, so neither setting is sent.
		if(!isEnable())
			return super.buildCommand();
		return super.buildCommand() + String.format("&%s=%d", Command_Param_Day, mDay)
				+ String.format("&%s=%d", Command_Param_RSVWeight, mRSVWeight);
	}

	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof TAParam_FastKD))
			return false;
		TAParam_FastKD m = (TAParam_FastKD)o;
		if(m.mDay != mDay)
			return false;
		if(m.mRSVWeight != mRSVWeight)
			return false;
		return true;
	}
	
	@Override
	public int getLineCount()
	{
		return MAX;
	}
	
	@Override
	public boolean isLineEnable(int inputIndex)
	{
		// True for 0 and 1 only.
		return inputIndex < MAX && inputIndex >= 0;
	}
	
	@Override
	public int getLineMappingIndex(int inputIndex)
	{
		return inputIndex;
	}


	public TechnicalIndicator m_TAType = TechnicalIndicator.FastKD;
	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}
	
	public TAParam_FastKD()
	{
		mDay = 9;
		mRSVWeight = 3;
	}

	public TAParam_FastKD(TAParam_FastKD kd)
	{
		mDay = kd.mDay;
		mRSVWeight = kd.mRSVWeight;
	}
	
	@Override
	protected String composeDisplayString(String classic)
	{
		return String.format("%s (%d,%d)", classic, mDay, mRSVWeight);
	}
	
	@Override
	public Object[] toValues()
	{
		Object[] list = new Object[2];
		list[0] = String.valueOf(mDay);
		list[1] = String.valueOf(mRSVWeight);
		return list;
	}

	@Override
	public boolean fromValues(Object[] list)
	{
		// The array must hold exactly two strings, day first then weight; a non-numeric one makes
		// Integer.valueOf throw.
		if(list.length != 2)
			return false;
		mDay = Integer.valueOf((String)list[0]);
		mRSVWeight = Integer.valueOf((String)list[1]);
		return true;
	}
}
