/*
 * Holds the period for a two-line indicator, defaulting to 14. The period is stored as a
 * one-string array and appended to the base request when the indicator is enabled. Copy and equals
 * both use only mDay.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_EMV extends TAParam {
	
	private final String Command_Param_Day = "day";
	
	public TechnicalIndicator m_TAType = TechnicalIndicator.EMV;
	
	public int mDay;
	
	public TAParam_EMV()
	{
		super();
		
		mDay = 14;
	}
	
	public TAParam_EMV(TAParam_EMV param)
	{
		super();
		
		mDay = param.mDay;
	}

	@Override
	public boolean fromValues(Object[] values) {
		if (values.length < 1)
			return false;
		
		mDay = Integer.valueOf((String)values[0]);
		
		return true;
	}

	@Override
	public Object[] toValues() {
		return new Object[] {
				String.valueOf(mDay)	
			};
	}

	@Override
	public TAParam copy() {
		return new TAParam_EMV(this);
	}
	
	@Override
	public String buildCommand() {
		if (!isEnable())
			return super.buildCommand();
		
		return super.buildCommand() +
				String.format("&%s=%d", Command_Param_Day, mDay);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TAParam_EMV))
			return false;
		
		TAParam_EMV param = (TAParam_EMV)obj;
		
		return param.mDay == mDay;
	}

	@Override
	public TechnicalIndicator getTAType() {
		return m_TAType;
	}

	@Override
	public int getLineCount() {
		return MAX;
	}

	@Override
	public int getLineMappingIndex(int index) {
		return index;
	}
	
	@Override
	public boolean isLineEnable(int lineIndex) {
		return lineIndex < MAX && lineIndex >= 0;
	}

	public static final int MAX = 2;
}
