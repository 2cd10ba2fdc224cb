/*
 * Holds the single day period of a DMI indicator, default 14, which is sent as "&day=14" in the
 * command, shown as "<classic> (14)" and stored as a one-element string array. The indicator draws
 * three lines, each enabled while its index is in range, and equals compares only the day.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_DMI extends TAParam
{
	public int mDay;
	public final static int MAX = 3;
	private final String Command_Param_Day = "day";
	
	@Override
	public TAParam copy()
	{
		TAParam_DMI m = new TAParam_DMI();
		m.mDay = mDay;
		return m;
	}
	@Override
	public String buildCommand()
	{
		// When isEnable() is false only the base command is returned, so the day is not sent.
		if(!isEnable())
			return super.buildCommand();
		return super.buildCommand() + String.format("&%s=%d", Command_Param_Day, mDay);
	}
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof TAParam_DMI))
			return false;
		TAParam_DMI m = (TAParam_DMI)o;
		if(m.mDay != mDay)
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
		// True for 0, 1 and 2 only.
		return inputIndex < MAX && inputIndex >= 0;
	}
	
	@Override
	public int getLineMappingIndex(int inputIndex)
	{
		return inputIndex;
	}
	
	public TAParam_DMI()
	{
		mDay = 14;
	}

	public TAParam_DMI(TAParam_DMI dmi)
	{
		mDay = dmi.mDay;
	}

	public TechnicalIndicator m_TAType = TechnicalIndicator.DMI;
	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}
	
	@Override
	protected String composeDisplayString(String classic)
	{
		return String.format("%s (%d)", classic, mDay);
	}
	
	@Override
	public Object[] toValues()
	{
		Object[] list = new Object[1];
		list[0] = String.valueOf(mDay);
		return list;
	}

	@Override
	public boolean fromValues(Object[] list)
	{
		// Elements past the first are ignored; a non-numeric string makes Integer.valueOf throw.
		if(list.length < 1)
			return false;
		mDay = Integer.valueOf((String)list[0]);
		return true;
	}
}
