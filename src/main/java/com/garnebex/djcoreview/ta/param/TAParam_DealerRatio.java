/*
 * Parameters for a one-line indicator with no user settings. Its values array is always empty,
 * parsing ignores its input, and any two instances are equal.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_DealerRatio extends TAParam {

	private final static int LINECOUNT = 1;
	public TechnicalIndicator m_TAType = TechnicalIndicator.DealerRatio;

	
	@Override
	public TAParam copy() {
		return new TAParam_DealerRatio();
	}

	@Override
	public boolean fromValues(Object[] values) {
		return true;
	}

	@Override
	public Object[] toValues() {
		return new Object[] {};
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TAParam_DealerRatio))
			return false;

		return true;
	}

	@Override
	public TechnicalIndicator getTAType() {
		return m_TAType;
	}

	@Override
	public int getLineCount() {
		return LINECOUNT;
	}
	
	@Override
	public int getLineMappingIndex(int index) {
		return index;
	}
	
	@Override
	public boolean isLineEnable(int lineIndex) {
		if (lineIndex < 0 || lineIndex >= LINECOUNT)
			return false;
		
		return true;
	}
}
