/*
 * A setting with no parameters and a single line that is always shown. It has nothing to load or
 * save, and copies are plain new instances.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MarginSLRatio extends TAParam
{
	private static final int LINECOUNT = 1;
	public TechnicalIndicator m_TAType = TechnicalIndicator.MarginSLRatio;

	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}

	@Override
	public boolean fromValues(Object[] values)
	{
		// Returns true for any array without reading it.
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
		return new TAParam_MarginSLRatio();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TAParam_MarginSLRatio))
			return false;
		return true;
	}

	@Override
	public boolean isLineEnable(int iLine)
	{
		// Index 0 is the only enabled line, and every other index reports false.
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
