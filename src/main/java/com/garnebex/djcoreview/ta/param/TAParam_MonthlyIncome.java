/*
 * A setting with no parameters and a single always-shown line whose data lives at index 1.
 * getLineMappingIndex translates the line index through LINEMAP before data is read.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MonthlyIncome extends TAParam
{
	private static final int LINECOUNT = 1;
	private static final int LINEMAP[] = new int[] { 1 };
	public TechnicalIndicator m_TAType = TechnicalIndicator.MonthlyIncome;

	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}

	@Override
	public int getLineMappingIndex(int iLine)
	{
		// Indexes at or past the table's length map to themselves; for example, 3 stays 3.
		// Negative indexes pass this test and index the array directly, which throws.
		if (iLine >= LINEMAP.length)
			return iLine;

		return LINEMAP[iLine];
	}

	@Override
	public boolean fromValues(Object[] values)
	{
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
		return new TAParam_MonthlyIncome();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TAParam_MonthlyIncome))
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

}
