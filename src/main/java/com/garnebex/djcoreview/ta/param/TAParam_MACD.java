/*
 * Holds the three MACD periods: fast, slow and signal. They are saved as a three-string array in
 * that order and sent in the query as short, long and day. All three lines are always shown, and
 * they are drawn in the order given by drawChartSequence.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

/**
 * 指數平滑異同移動平均線
 * 
 */
public class TAParam_MACD extends TAParam
{
	public static final int MAX = 3;

	private static String Command_Param_SHOTR = "short";
	private static String Command_Param_LONG = "long";
	private static String Command_Param_DAY = "day";

	public int mDIF_SHORT; // 快線
	public int mDIF_LONG; // 慢線
	public int mMACD; // 信號線

	// 繪圖順序
	private int[] drawChartSequence = new int[] { 2, 0, 1 };

	public TAParam_MACD()
	{
		this.mDIF_SHORT = 12;
		this.mDIF_LONG = 26;
		this.mMACD = 9;
	}

	public TAParam_MACD(TAParam_MACD src)
	{
		this.mDIF_SHORT = src.mDIF_SHORT;
		this.mDIF_LONG = src.mDIF_LONG;
		this.mMACD = src.mMACD;
	}

	@Override
	public boolean fromValues(Object[] values)
	{
		// Fewer than three values returns false with nothing changed. Values beyond the third are
		// ignored.
		if (values.length < TAParam_MACD.MAX)
			return false;

		this.mDIF_SHORT = Integer.valueOf((String) values[0]);
		this.mDIF_LONG = Integer.valueOf((String) values[1]);
		this.mMACD = Integer.valueOf((String) values[2]);

		return true;
	}

	@Override
	public Object[] toValues()
	{
		Object[] result = new Object[TAParam_MACD.MAX];
		result[0] = String.valueOf(this.mDIF_SHORT);
		result[1] = String.valueOf(this.mDIF_LONG);
		result[2] = String.valueOf(this.mMACD);
		return result;
	}

	@Override
	public TAParam copy()
	{
		return new TAParam_MACD(this);
	}

	@Override
	public String buildCommand()
	{
		//只送出 support 的項目
		if (!isEnable())
			return super.buildCommand();

		// With the defaults this appends "&short=12&long=26&day=9" after the base command.
		StringBuilder strBuf = new StringBuilder();
		strBuf.append(super.buildCommand());
		strBuf.append((String.format("&%s=%d", TAParam_MACD.Command_Param_SHOTR, mDIF_SHORT)));
		strBuf.append((String.format("&%s=%d", TAParam_MACD.Command_Param_LONG, mDIF_LONG)));
		strBuf.append((String.format("&%s=%d", TAParam_MACD.Command_Param_DAY, mMACD)));
		return strBuf.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TAParam_MACD))
			return false;

		TAParam_MACD param = (TAParam_MACD) obj;
		if (param.mDIF_SHORT != this.mDIF_SHORT)
			return false;
		if (param.mDIF_LONG != this.mDIF_LONG)
			return false;
		if (param.mMACD != this.mMACD)
			return false;
		return true;
	}

	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}

	@Override
	public int[] getDrawingSequence()
	{
		return drawChartSequence;
	}

	@Override
	public boolean IsParamValid()
	{
		// Equal fast and slow periods pass. A fast period of 26 with a slow period of 12 fails.
		return (mDIF_SHORT <= mDIF_LONG);
	}

	@Override
	public boolean isLineEnable(int iLine)
	{
		// Every index from 0 to 2 is shown, since this indicator has no per-line switches.
		if (iLine >= 0 && iLine < MAX)
			return true;
		else
			return false;
	}

	public TechnicalIndicator m_TAType = TechnicalIndicator.MACD;

	@Override
	public int getLineCount()
	{
		return TAParam_MACD.MAX;
	}

	@Override
	public int getLineMappingIndex(int iLine)
	{
		return iLine;
	}

}
