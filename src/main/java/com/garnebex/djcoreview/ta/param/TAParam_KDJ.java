package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_KDJ extends TAParam {

	private static final int MAX = 4;

	public static final int ID_J_RADIOTYPE = 0;

	public TechnicalIndicator m_TAType = TechnicalIndicator.KDJ;
	
	private static String Command_Param_Day = "day";
	private static String Command_Param_RSVWeight = "rsvweight";
	private static String Command_Param_KWeight = "kweight";
	
	// RSV(n日隨機值)
	private static String Command_Param_RSVEnable = "rsv_enable";

	private static String Command_Param_J = "j";
	
	// 為了向後相容, 斷訊號處理
	private static String J_3K2D = "3k2d";
	/**
	 * Along with J_3K2D, these are the only two J strings fromValues recognises as a last element,
	 * and that match is what marks the older layout.
	 */
	private static String J_3D2K = "3d2k";
	

	public int mDay;
	public int mRSVWeight;
	public int mKWeight;
	public boolean mIsEnableRSV;
	/**
	 * Sent verbatim as the j query value; equals allows it to be null.
	 */
	public String mJ;

	public TAParam_KDJ()
	{
		super();
		mDay = 9;
		mRSVWeight = 3;
		mKWeight = 3;
		mIsEnableRSV = false;
		mJ = J_3K2D;
	}
	
	public TAParam_KDJ(TAParam_KDJ param)
	{
		super();
		
		mDay = param.mDay;
		mRSVWeight = param.mRSVWeight;
		mKWeight = param.mKWeight;
		mIsEnableRSV = param.mIsEnableRSV;
		mJ = param.mJ;
	}

	@Override
	public boolean fromValues(Object[] values) {
		// 舊版傳過來的內容, 如果最後一項是J的值, 就當是舊版
		// 這地方要考慮其他資料格式的變更
		int nLastObject = values.length - 1;
		// Both layouts have five elements, so the length check alone cannot tell them apart; any
		// other count returns false with nothing changed.
		if (values.length != 5)
			return false;
		
		String strLast = (String)values[nLastObject];
		// Given {"9","3","3","false","3k2d"}, the last element matches, so it is read as the older
		// layout with J at index 4. Given {"3k2d","9","3","3","false"}, the last element is
		// "false", so it is read as the current layout with J at index 0. A current-layout array
		// whose last element is exactly one of the two J strings would be read as the older
		// layout.
		if (strLast.compareTo(J_3D2K) == 0 || strLast.compareTo(J_3K2D) == 0) {
			// 這地方是舊版資料, 只加一項新版本要加的J的type
			mDay = Integer.valueOf((String)values[0]);
			mRSVWeight = Integer.valueOf((String)values[1]);
			mKWeight = Integer.valueOf((String)values[2]);
			mIsEnableRSV = Boolean.valueOf((String)values[3]);
			
			mJ = (String)values[4];
			
			return true;
		} else {
			// 這地方是新版資料
			mJ = (String)values[0];
			mDay = Integer.valueOf((String)values[1]);
			mRSVWeight = Integer.valueOf((String)values[2]);
			mKWeight = Integer.valueOf((String)values[3]);
			mIsEnableRSV = Boolean.valueOf((String)values[4]);
			
			return true;
		}		
	}

	@Override
	public Object[] toValues() {
		Object[] values = new Object[] {
				mJ,
				String.valueOf(mDay),
				String.valueOf(mRSVWeight),
				String.valueOf(mKWeight),
				String.valueOf(mIsEnableRSV)
			};
		
		return values;
	}

	@Override
	public TAParam copy() {
		return new TAParam_KDJ(this);
	}
	
	@Override
	public String buildCommand() {
		if (!isEnable())
			return super.buildCommand();
		
		return super.buildCommand() +
				String.format("&%s=%d", Command_Param_Day, mDay) + 
				String.format("&%s=%d", Command_Param_RSVWeight, mRSVWeight) +
				String.format("&%s=%d", Command_Param_KWeight, mKWeight) +
				String.format("&%s=%d", Command_Param_RSVEnable, (mIsEnableRSV)? 1 : 0) +
				String.format("&%s=%s", Command_Param_J, mJ);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TAParam_KDJ))
			return false;
		
		TAParam_KDJ param = (TAParam_KDJ)obj;
		if (mDay != param.mDay)
			return false;
		if (mRSVWeight != param.mRSVWeight)
			return false;
		if (mKWeight != param.mKWeight)
			return false;
		if (mIsEnableRSV != param.mIsEnableRSV)
			return false;
		// Compares J with a null-safe test: two nulls match, and a null never matches a non-null
		// string.
		if (mJ == null ? param.mJ != null : !mJ.equals(param.mJ))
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
		
		if (lineIndex == 3)
		{
			return mIsEnableRSV;
		}
		
		return true;
	}
}
