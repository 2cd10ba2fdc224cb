/*
 * Holds one center moving-average period, an upper and a lower percent offset, and a count of band
 * groups. There are seven line slots: slot 0 is the center, and group g uses slot g for its upper
 * band and slot g+3 for its lower band. Values round-trip as four strings in the order period, up,
 * down, groups, and buildCommand sends them as day, up, down and group. isLineEnable turns the
 * group count into visible slots, and the draw sequence sets the order in which they are painted.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

/**
 * 均線通道，支援一次設定3組線(上下兩條設一組)
 * 
 */
public class TAParam_MAChannel extends TAParam
{
	/**
	 * Number of band groups, which gives a line count of 2*3+1 = 7.
	 */
	private static final int LINEMAX = 3;

	public int m_period;
	public int m_upPercent;
	public int m_downPercent;
	public int m_lines;

	private static String Command_Param_Day = "day"; // 中軸均線(天)
	private static String Command_Param_Up = "up"; // 調整比率(上弦)
	private static String Command_Param_Down = "down"; // 調整比率(下弦)
	private static String Command_Param_Group = "group"; // 線組數

	// 繪圖順序
	private int[] m_drawSequence = new int[] { 3, 2, 1, 0, 4, 5, 6 };

	public TAParam_MAChannel()
	{
		m_period = 20;
		m_upPercent = 3;
		m_downPercent = 3;
		m_lines = 1;
	}

	public TAParam_MAChannel(TAParam_MAChannel channelParam)
	{
		m_period = channelParam.m_period;
		m_upPercent = channelParam.m_upPercent;
		m_downPercent = channelParam.m_downPercent;
		m_lines = channelParam.m_lines;
	}

	@Override
	public boolean fromValues(Object[] values)
	{
		// Fewer than four values returns false with nothing changed.
		if (values.length < 4)
			return false;

		m_period = Integer.valueOf((String) values[0]);
		m_upPercent = Integer.valueOf((String) values[1]);
		m_downPercent = Integer.valueOf((String) values[2]);

		m_lines = Integer.valueOf((String) values[3]);
		return true;
	}

	@Override
	public Object[] toValues()
	{
		Object[] result = new Object[4];
		result[0] = String.valueOf(m_period);
		result[1] = String.valueOf(m_upPercent);
		result[2] = String.valueOf(m_downPercent);
		result[3] = String.valueOf(m_lines);
		return result;
	}

	@Override
	public TAParam copy()
	{
		return new TAParam_MAChannel(this);
	}

	@Override
	public String buildCommand()
	{
		//只送出 support 的項目
		if (!isEnable())
			return super.buildCommand();

		// With the defaults this appends "&day=20&up=3&down=3&group=1" after the base command.
		StringBuilder strBuf = new StringBuilder();
		strBuf.append(super.buildCommand());
		strBuf.append(String.format("&%s=%d", Command_Param_Day, m_period));
		strBuf.append(String.format("&%s=%d", Command_Param_Up, m_upPercent));
		strBuf.append(String.format("&%s=%d", Command_Param_Down, m_downPercent));
		strBuf.append(String.format("&%s=%d", Command_Param_Group, m_lines));
		return strBuf.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TAParam_MAChannel))
			return false;

		TAParam_MAChannel param = (TAParam_MAChannel) obj;
		if (m_period != param.m_period || m_upPercent != param.m_upPercent || m_downPercent != param.m_downPercent
				|| m_lines != param.m_lines)
			return false;
		return true;
	}

	@Override
	public boolean isLineEnable(int iLine)
	{
		if (iLine == 0)
		{
			// 中軸一定顯示
			return true;
		}
		else
		{
			// 只有第1至m_lines組線為true，其餘為false
			for (int i = 1; i < m_lines + 1; ++i)
			{
				// Example with m_lines = 2: slots 1, 2, 4 and 5 are on, while slots 3 and 6 are
				// off. With m_lines at 0 or below, only slot 0 is on. A count above 3 turns on no
				// further slot within 0..6.
				if (iLine == i || iLine == i + LINEMAX)
					return true;
			}
			return false;
		}
	}

	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}

	public TechnicalIndicator m_TAType = TechnicalIndicator.MAChannel;

	@Override
	public int[] getDrawingSequence()
	{
		// Slots 3, 2 and 1 are drawn first, then the center, then slots 4, 5 and 6. The same array
		// also serves as the lookup order.
		return m_drawSequence;
	}

	@Override
	public int[] getDrawingLookupSequence()
	{
		return m_drawSequence;
	}

	@Override
	public int getLineCount()
	{
		return LINEMAX * 2 + 1;
	}

	@Override
	public int getLineMappingIndex(int iLine)
	{
		return iLine;
	}
}
