/*
 * A setting with no parameters for a single always-shown line. fromValues ignores its input,
 * toValues gives an empty array, and equals holds between any two instances.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_NVI extends TAParam
{
	private static final int LINECOUNT = 1;

	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}

	public TechnicalIndicator m_TAType = TechnicalIndicator.NVI;

	@Override
	public boolean fromValues(Object[] values)
	{
		// Nothing is read, so every input succeeds.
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
		return new TAParam_NVI();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TAParam_NVI))
			return false;
		return true;
	}

	@Override
	public boolean isLineEnable(int iLine)
	{
		// Only index 0 is enabled.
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
