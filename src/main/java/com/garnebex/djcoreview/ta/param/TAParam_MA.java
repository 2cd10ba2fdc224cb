/*
 * Holds the settings for up to six moving-average lines, each with a period and an on/off flag,
 * plus the averaging type. It converts them to and from a flat string array for storage and into a
 * query string for requests. fromValues reads either an older nine-value layout with four lines or
 * the thirteen-value layout that toValues writes. copy and equals work on the same period, flag
 * and type fields.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

import java.util.HashMap;

/**
 * 移動平均線
 * 
 */
public class TAParam_MA extends TAParam
{
	/**
	 * 移動平均線類別
	 * 
	 * 
	 */
	public enum MA_TYPE
	{
		SMA("SMA"), EMA("EMA"), WMA("WMA");

		/**
		 * Maps each display name to its constant and is filled once by the static block below.
		 * fromString returns null for a name that is not in it, such as lowercase "sma".
		 */
		static HashMap<String, MA_TYPE> sHashMap;
		
		static
		{
			sHashMap = new HashMap<String, TAParam_MA.MA_TYPE>();
			sHashMap.put(SMA.toString(), SMA);
			sHashMap.put(EMA.toString(), EMA);
			sHashMap.put(WMA.toString(), WMA);
		}
		String mTypeName;

		private MA_TYPE(String typeName)
		{
			mTypeName = typeName;
		}

		@Override
		public String toString()
		{
			return mTypeName;
		}
		
		static MA_TYPE fromString(String type)
		{
			return sHashMap.get(type);
		}
	}

	/**
	 * In the thirteen-value layout, slot 0 holds the type name, and line i keeps its period at
	 * slot 2i+1 and its flag at slot 2i+2.
	 */
	public static final int ID_MATYPE = 0; // 移動平均線類別(SMA, EMA, WMA)
	public static final int MAX = 6;
	public static final int TOTAL_PARAM_COUNT = 13;
	public static final boolean mbSupportMADeduction = false;
	public static final int ID_ENABLE_MADeduction = 13;
	
	public int[] m_periods = new int[MAX];
	public boolean[] m_enables = new boolean[MAX];
	public boolean mbEnableMADeduction = true; // 是否開啟扣抵計算

	public MA_TYPE mMAType;

	// 之前有舊版本為 4 條線
	public int VERSION1_PARAM_COUNT = 9; // 舊版本參數數量
	/**
	 * In the nine-value layout, the four lines come first as pairs at slots 2i and 2i+1, and the
	 * type name is last, at slot 8.
	 */
	public int VERSION1_ID_MATYPE = 8; // 舊版本之移動平均線類別 id
	public int VERSION1_MAX = 4; // 舊版本條數

	/**
	 * Defaults: periods 5, 10 and 20 are shown, periods 60, 120 and 240 are hidden, and the
	 * averaging type is simple.
	 */
	public TAParam_MA()
	{
		m_periods[0] = 5;
		m_periods[1] = 10;
		m_periods[2] = 20;
		m_periods[3] = 60;
		m_periods[4] = 120;
		m_periods[5] = 240;
		m_enables[0] = true;
		m_enables[1] = true;
		m_enables[2] = true;
		m_enables[3] = false;
		m_enables[4] = false;
		m_enables[5] = false;
		mMAType = MA_TYPE.SMA;
		mbEnableMADeduction = true; // 是否開啟扣抵計算
	}

	public TAParam_MA(TAParam_MA src)
	{
		for (int i = 0; i < TAParam_MA.MAX; ++i)
		{
			m_periods[i] = src.m_periods[i];
			m_enables[i] = src.m_enables[i];
			mMAType = src.mMAType;
		}
		mbEnableMADeduction = src.mbEnableMADeduction;
	}

	@Override
	public boolean fromValues(Object[] values)
	{
		if (values.length == VERSION1_PARAM_COUNT)
		{
			// 舊版本
			mMAType = MA_TYPE.fromString((String) values[VERSION1_ID_MATYPE]);

			for (int i = 0; i < VERSION1_MAX; ++i)
			{
				m_periods[i] = Integer.valueOf((String) values[i * 2]);
				m_enables[i] = Boolean.valueOf((String) values[i * 2 + 1]);
			}
		}
		else if (values.length < TOTAL_PARAM_COUNT)
		{
			// Any length under thirteen other than nine is rejected here with false, and the
			// object is left unchanged.
			if (values.length < TOTAL_PARAM_COUNT)
				return false;

			// 強制全開
			mMAType = MA_TYPE.fromString((String) values[12]);
			mbEnableMADeduction = true;

			for (int i = 0; i < MAX; ++i)
			{
				m_periods[i] = Integer.valueOf((String) values[i * 2]);
				m_enables[i] = Boolean.valueOf((String) values[i * 2 + 1]);
			}
		}
		else
		{
			// Each element must be a String, or the cast throws ClassCastException. A non-numeric
			// period throws NumberFormatException. Any flag other than "true" (in any case) reads
			// as false.
			mMAType = MA_TYPE.fromString((String) values[0]);

			if (values.length < TOTAL_PARAM_COUNT)
				return false;
			
			for (int i = 0; i < TAParam_MA.MAX; ++i)
			{
				m_periods[i] = Integer.valueOf((String) values[i * 2 + 1]);
				m_enables[i] = Boolean.valueOf((String) values[i * 2 + 2]);
			}
		}
		return true;
	}

	@Override
	public Object[] toValues()
	{
		// With the defaults the result is
		// {"SMA","5","true","10","true","20","true","60","false","120","false","240","false"}.
		Object[] result = new Object[TOTAL_PARAM_COUNT];
		result[ID_MATYPE] = mMAType.toString();

		for (int i = 0; i < TAParam_MA.MAX; ++i)
		{
			result[i * 2 + 1] = String.valueOf(m_periods[i]);
			result[i * 2 + 2] = String.valueOf(m_enables[i]);
		}

		return result;
	}

	@Override
	public TAParam copy()
	{
		return new TAParam_MA(this);
	}

	@Override
	public String buildCommand()
	{
		// 只送出 support 的項目
		if (!isEnable())
			return super.buildCommand();

		StringBuilder strBuf = new StringBuilder();
		strBuf.append(super.buildCommand());
		// The parameter names count from 1 while the arrays count from 0. With the defaults this
		// appends
		// "&ma1_enable=1&ma2_enable=1&ma3_enable=1&ma4_enable=0&ma5_enable=0&ma6_enable=0",
		// followed by "&ma1=5" through "&ma6=240".
		for (int i = 1; i <= TAParam_MA.MAX; ++i)
		{
			strBuf.append("&ma" + i + "_enable=" + (m_enables[i - 1] ? 1 : 0));
		}

		for (int i = 1; i <= TAParam_MA.MAX; ++i)
		{
			strBuf.append("&ma" + i + "=" + m_periods[i - 1]);
		}
		return strBuf.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TAParam_MA))
			return false;

		TAParam_MA pParam = (TAParam_MA) obj;
		for (int i = 0; i < TAParam_MA.MAX; ++i)
		{
			if (m_periods[i] != pParam.m_periods[i] || m_enables[i] != pParam.m_enables[i])
				return false;
		}

		if (pParam.mMAType != mMAType)
			return false;
		return true;
	}

	@Override
	public boolean isLineEnable(int iLine)
	{
		// An index outside 0..5 reports false instead of throwing.
		if (iLine >= 0 && iLine < TAParam_MA.MAX)
			return m_enables[iLine];

		return false;
	}

	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}

	public TechnicalIndicator m_TAType = TechnicalIndicator.MA;

	@Override
	public int getLineCount()
	{
		return TAParam_MA.MAX;
	}

	@Override
	public int getLineMappingIndex(int iLine)
	{
		// Line indexes map one-to-one onto data indexes.
		return iLine;
	}
}
