/*
 * Holds one period for the momentum indicator, with a default of 10. It is saved as a
 * single-string array and sent as "&day=10". The class reports two lines, both always shown,
 * though only this one value is configured.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MTM extends TAParam
{
	public static final int MAX = 2;
	public int mDay;

	private final String Command_Param_Day = "day";

	public TAParam_MTM()
	{
		this.mDay = 10;
	}

	public TAParam_MTM(TAParam_MTM srcParam)
	{
		this.mDay = srcParam.mDay;
	}

	@Override
	public boolean fromValues(Object[] values)
	{
		// An empty array returns false. Only the first element is read, and it must be a numeric
		// String.
		if (values.length < 1)
			return false;

		this.mDay = Integer.valueOf((String) values[0]);
		return true;
	}

	@Override
	public Object[] toValues()
	{
		Object[] result = new Object[1];
		result[0] = String.valueOf(this.mDay);
		return result;
	}

	@Override
	public TAParam copy()
	{
		return new TAParam_MTM(this);
	}

	@Override
	public String buildCommand()
	{
		//只送出 support 的項目
		if (!isEnable())
			return super.buildCommand();

		StringBuilder strBuf = new StringBuilder();
		strBuf.append(super.buildCommand());
		// With the default period this appends "&day=10".
		strBuf.append((String.format("&%s=%d", Command_Param_Day, mDay)));
		return strBuf.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TAParam_MTM))
			return false;

		TAParam_MTM param = (TAParam_MTM) obj;
		if (param.mDay != this.mDay)
			return false;
		return true;
	}

	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}

	public TechnicalIndicator m_TAType = TechnicalIndicator.MTM;

	@Override
	public int getLineCount()
	{
		return TAParam_MTM.MAX;
	}

	@Override
	public int getLineMappingIndex(int iLine)
	{
		return iLine;
	}

	@Override
	public boolean isLineEnable(int iLine)
	{
		if (iLine >= 0 && iLine < TAParam_MTM.MAX)
			return true;

		return false;
	}
}
