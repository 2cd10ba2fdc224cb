package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MarginLong extends TAParam
{
	private static final int LINECOUNT = 2;
	public TechnicalIndicator m_TAType = TechnicalIndicator.MarginLong;

	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}

	private int[] drawChartSequence = new int[] { 1, 0 };
	private int[] drawLookupSequence = new int[] { 0, 1 };

	@Override
	public int[] getDrawingSequence()
	{
		return drawChartSequence;
	}

	@Override
	public int[] getDrawingLookupSequence()
	{
		return drawLookupSequence;
	}

	@Override
	public boolean fromValues(Object[] values)
	{
		// Any array, even an empty one, is accepted without being read.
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
		return new TAParam_MarginLong();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Any two instances compare equal, since no field is checked.
		if (!(obj instanceof TAParam_MarginLong))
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
