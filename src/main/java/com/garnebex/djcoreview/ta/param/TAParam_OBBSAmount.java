/*
 * A setting with no parameters for two lines, both always shown and drawn in index order. Loading
 * ignores its input, and saving yields an empty array.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_OBBSAmount extends TAParam
{
	private static final int LINECOUNT = 2;
	public TechnicalIndicator m_TAType = TechnicalIndicator.OBBSAmount;

	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}

	@Override
	public boolean fromValues(Object[] values)
	{
		// Accepts any array without reading it.
		return true;
	}

	@Override
	public Object[] toValues()
	{
		return new Object[0];
	}

	@Override
	public TAParam copy()
	{
		return new TAParam_OBBSAmount();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TAParam_OBBSAmount))
			return false;
		return true;
	}

	@Override
	public boolean isLineEnable(int iLine)
	{
		// Indexes 0 and 1 are on, and any other index is off.
		if (iLine >= 0 && iLine < LINECOUNT)
			return true;
		else
			return false;
	}

	@Override
	public int getLineCount()
	{
		return LINECOUNT;
	}

	@Override
	public int getLineMappingIndex(int iLine)
	{
		return iLine;
	}

}
