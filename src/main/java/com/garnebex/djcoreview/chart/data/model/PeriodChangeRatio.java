/*
 * Holds one change-ratio text field per period, each built from "-" and 0, indexed by the Period_
 * constants.
 */
package com.garnebex.djcoreview.chart.data.model;

import com.garnebex.djcore.field.ColorTextField;

@SuppressWarnings("unused")
public class PeriodChangeRatio {
	
	public static final int Period_Today = 0;
	public static final int Period_1M = 1;
	public static final int Period_3M = 2;
	public static final int Period_6M = 3;
	public static final int Period_YTD = 4;
	public static final int Period_Max = 5;
	
	private String mSymbolID = "";
    private ColorTextField[] mValues;

	public PeriodChangeRatio() { 
		super(); 
		// Period_Max is the length, so slots run from Period_Today to Period_YTD and Period_Max
		// itself is no valid index.
		mValues = new ColorTextField[Period_Max];
		for (int i = 0; i < Period_Max; i++) { 
			mValues[i] = new ColorTextField("-", 0); 
		}
	}

	public ColorTextField[] getValues() { 
		return mValues; 
	}

}
