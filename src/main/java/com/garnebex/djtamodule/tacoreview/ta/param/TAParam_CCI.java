/*
 * Holds settings for three CCI lines, each a day period paired with an on/off flag, and turns them
 * into a request query string, a display label and a flat string array. copy, the copy constructor
 * and fromValues all move values index by index, so the parallel arrays mDays and mEnables must
 * stay MAX long and in step.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_CCI extends TAParam
{
	public final static int MAX = 3;
	public int[] mDays = new int[MAX];
	public boolean[] mEnables = new boolean[MAX];
	@Override
	public TAParam copy()
	{
		TAParam_CCI m = new TAParam_CCI();
		for(int i=0; i<MAX; ++i)
		{
			m.mDays[i] = mDays[i];
			m.mEnables[i] = mEnables[i];
		}
		return m;
	}
	
	@Override
	public String buildCommand()
	{
		if(!isEnable())
			return super.buildCommand();
		StringBuilder sb = new StringBuilder();
		sb.append(super.buildCommand());
		for(int i=1; i<=MAX; ++i)
			sb.append("&cci" + i + "_enable=" + (mEnables[i-1] ? "1" : "0"));
		for(int i=1; i<=MAX; ++i)
			sb.append("&day" + i + "=" + mDays[i-1]);
		return sb.toString();
	}
	
	@Override
    public boolean equals(Object o)
	{
		if(!(o instanceof TAParam_CCI))
			return false;
		TAParam_CCI m = (TAParam_CCI)o;
		for(int i=0; i<MAX; ++i)
		{
			if(mDays[i] != m.mDays[i])
				return false;
			if(mEnables[i] != m.mEnables[i])
				return false;
		}
		return true;
	}
	
	@Override
	public int getLineCount()
	{
		return MAX;
	}
	
	@Override
	public boolean isLineEnable(int inputIndex)
	{
		// Indices outside 0 to 2 report disabled instead of throwing.
		if(inputIndex >= MAX || inputIndex < 0)
			return false;
		return mEnables[inputIndex];
	}
	
	@Override
	public int getLineMappingIndex(int inputIndex)
	{
		return inputIndex;
	}
	
	public TAParam_CCI()
	{
		mDays[0] = 14;
		mDays[1] = 28;
		mDays[2] = 42;
		mEnables[0] = true;
		mEnables[1] = true;
		mEnables[2] = true;
	}

	public TAParam_CCI(TAParam_CCI cci)
	{
		for(int i=0; i<MAX; ++i)
		{
			mDays[i] = cci.mDays[i];
			mEnables[i] = cci.mEnables[i];
		}
	}

	public TechnicalIndicator m_TAType = TechnicalIndicator.CCI;
	@Override
	public TechnicalIndicator getTAType()
	{
		return m_TAType;
	}
	
	@Override
	protected String composeDisplayString(String classic)
	{
		// With the defaults this gives "<classic> (14|1,28|1,42|1)".
		return String.format("%s (%d|%d,%d|%d,%d|%d)", classic,
				mDays[0], mEnables[0] ? 1 : 0,
				mDays[1], mEnables[1] ? 1 : 0,
				mDays[2], mEnables[2] ? 1 : 0
		);
	}
	
	@Override
	public Object[] toValues()
	{
		int size = 6;
		Object[] list = new Object[size];
		for(int i=0; i<MAX; ++i)
		{
			// Each line takes two slots, day then flag: ["14","true","28","true","42","true"] with
			// the defaults.
			list[i*2] = String.valueOf(mDays[i]);
			list[i*2+1] = String.valueOf(mEnables[i]);
		}
		return list;
	}

	@Override
	public boolean fromValues(Object[] list)
	{
		// Elements past the sixth are ignored. A non-numeric day makes Integer.valueOf throw, and
		// any flag other than "true" in any case reads as false.
		if(list.length < 6)
			return false;
		for(int i=0; i<MAX; ++i)
		{
			mDays[i] = Integer.valueOf((String)list[i*2]);
			mEnables[i] = Boolean.valueOf((String)list[i*2+1]);
		}
		return true;
	}
}
