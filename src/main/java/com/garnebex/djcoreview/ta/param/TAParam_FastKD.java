/*
 * Parameters for a two-line KD variant with a period (default 9) and an RSV weight (default 3).
 * toValues writes them in the order day, weight, and fromValues reads that same order back. When
 * enabled, buildCommand appends both as query pairs. Copy and equals compare both fields.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_FastKD extends TAParam {

	private static final int MAX = 2;

	public TechnicalIndicator m_TAType = TechnicalIndicator.FastKD;
	
	private static String Command_Param_Day = "day";
	private static String Command_Param_RSVWeight = "rsvweight";

	public int mDay;
	public int mRSVWeight;

	public TAParam_FastKD()
	{
		super();
		
		mDay = 9;
		mRSVWeight = 3;
	}
	
	public TAParam_FastKD(TAParam_FastKD param)
	{
		super();
		
		mDay = param.mDay;
		mRSVWeight = param.mRSVWeight;
	}

	@Override
	public boolean fromValues(Object[] values) {
		if (values.length != 2)
			return false;
		
		mDay = Integer.valueOf((String)values[0]);
		mRSVWeight = Integer.valueOf((String)values[1]);
		
		return true;
	}

	@Override
	public Object[] toValues() {
		Object[] values = new Object[] {
				String.valueOf(mDay),
				String.valueOf(mRSVWeight)	
			};
		
		return values;
	}

	@Override
	public TAParam copy() {
		return new TAParam_FastKD(this);
	}
	
	@Override
	public String buildCommand() {
		if (!isEnable())
			return super.buildCommand();
		
		return super.buildCommand() + 
				String.format("&%s=%d", Command_Param_Day, mDay) +
				String.format("&%s=%d", Command_Param_RSVWeight, mRSVWeight);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TAParam_FastKD))
			return false;
		
		TAParam_FastKD param = (TAParam_FastKD)obj;
		if (mDay != param.mDay)
			return false;
		if (mRSVWeight != param.mRSVWeight)
			return false;

		return true;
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
}
