/*
 * Holds the day period of a DistriIndex indicator, default 20, shown as "<classic> (20)" and
 * stored as a one-element string array. It draws two lines, each enabled while its index is in
 * range, and equals compares only the day.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_DistriIndex extends TAParam
{
	public int mDay;
	
	@Override
	public TAParam copy()
	{
		TAParam_DistriIndex m = new TAParam_DistriIndex();
		m.mDay = mDay;
		return m;
	}

	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof TAParam_DistriIndex))
			return false;
		TAParam_DistriIndex m = (TAParam_DistriIndex)o;
		if(m.mDay != mDay)
			return false;
		return true;
	}
	
	@Override
	public int getLineCount()
	{
		// This literal matches LINECOUNT, which isLineEnable checks against; the two must change
		// together.
		return 2;
	}
	
	@Override
	public boolean isLineEnable(int inputIndex)
	{
		if(inputIndex < 0 || inputIndex >= LINECOUNT)
			return false;
		return true;
	}
	
	@Override
	public int getLineMappingIndex(int inputIndex)
	{
		return inputIndex;
	}
	
	public TAParam_DistriIndex()
	{
		mDay = 20;
	}

	public TAParam_DistriIndex(TAParam_DistriIndex index)
	{
		mDay = index.mDay;
	}

	private final static int LINECOUNT = 2;
	public TechnicalIndicator m_TAType = TechnicalIndicator.DistriIndex;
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
		// The array must hold exactly one element, not merely at least one; a non-numeric string
		// makes Integer.valueOf throw.
		if(list.length != 1)
			return false;
		mDay = Integer.valueOf((String)list[0]);
		return true;
	}
}
