package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

/**
 * Parameters are day count, RSV weight and K weight, defaulting to 9/3/3. An optional RSV line is
 * off by default.
 */
public class TAParam_KD extends TAParam {

	public TechnicalIndicator m_TAType = TechnicalIndicator.KD;
	
	private String Command_Param_Day = "day";
	private String Command_Param_RSVWeight = "rsvweight";
	private String Command_Param_KWeight = "kweight";
	// RSV(n日隨機值)
	private String Command_Param_RSVEnable = "rsv_enable";

	public int mDay;
	public int mRSVWeight;
	public int mKWeight;
	public boolean mIsEnableRSV;

	public TAParam_KD()
	{
		super();
		
		mDay = 9;
		mRSVWeight = 3;
		mKWeight = 3;
		mIsEnableRSV = false;
	}
	
	/**
	 * Copy constructor backing copy(). Every field is a primitive, so the copy is fully
	 * independent.
	 */
	public TAParam_KD(TAParam_KD param)
	{
		super();
		
		mDay = param.mDay;
		mRSVWeight = param.mRSVWeight;
		mKWeight = param.mKWeight;
		mIsEnableRSV = param.mIsEnableRSV;
	}

	@Override
	public boolean fromValues(Object[] values) {
		// Exactly four values are required, in the order day, RSV weight, K weight, RSV flag, as
		// toValues writes them.
		if (values.length != 4)
			return false;
		
		// The numeric fields throw on non-numeric Strings instead of returning false.
		mDay = Integer.valueOf((String)values[0]);
		mRSVWeight = Integer.valueOf((String)values[1]);
		mKWeight = Integer.valueOf((String)values[2]);
		// Any text other than "true", ignoring case, parses as false.
		mIsEnableRSV = Boolean.valueOf((String)values[3]);
		
		return true;
	}

	@Override
	public Object[] toValues() {
		Object[] values = new Object[] {
				String.valueOf(mDay),
				String.valueOf(mRSVWeight),
				String.valueOf(mKWeight),
				String.valueOf(mIsEnableRSV)
			};
		
		return values;
	}

	@Override
	public TAParam copy() {
		return new TAParam_KD(this);
	}
	
	@Override
	public String buildCommand() {
		// When disabled, only the base command is sent.
		if (!isEnable())
			return super.buildCommand();
		
		// With the defaults this appends "&day=9&rsvweight=3&kweight=3&rsv_enable=0". The flag is
		// sent as 1 or 0.
		return super.buildCommand() +
				String.format("&%s=%d", Command_Param_Day, mDay) + 
				String.format("&%s=%d", Command_Param_RSVWeight, mRSVWeight) +
				String.format("&%s=%d", Command_Param_KWeight, mKWeight) +
				String.format("&%s=%d", Command_Param_RSVEnable, (mIsEnableRSV)? 1 : 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TAParam_KD))
			return false;
		
		TAParam_KD param = (TAParam_KD)obj;
		if (mDay != param.mDay)
			return false;
		if (mRSVWeight != param.mRSVWeight)
			return false;
		if (mKWeight != param.mKWeight)
			return false;
		if (mIsEnableRSV != param.mIsEnableRSV)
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
		if (lineIndex > MAX || lineIndex < 0)
			return false;
		
		// Line 2 is the RSV line and is shown only when mIsEnableRSV is set.
		if (lineIndex == 2)
		{
			return mIsEnableRSV;
		}
		
		return true;
	}
	
	private static final int MAX = 3;
}
