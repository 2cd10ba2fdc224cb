/*
 * A setting with no parameters and a single line that is always shown. fromValues accepts any
 * array, toValues yields an empty one, and copy returns a fresh instance.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MarginDayTrade extends TAParam
{
	private static final int LINECOUNT = 1;

	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}

	public TechnicalIndicator m_TAType = TechnicalIndicator.MarginDayTrade;

	@Override
	public boolean fromValues(Object[] values)
	{
		// The input is never read, so even an empty array succeeds.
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
		return new TAParam_MarginDayTrade();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality holds for any instance of this class or a subclass, since there is no state to
		// compare.
		if (!(obj instanceof TAParam_MarginDayTrade))
			return false;
		return true;
	}

	@Override
	public boolean isLineEnable(int iLine)
	{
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
