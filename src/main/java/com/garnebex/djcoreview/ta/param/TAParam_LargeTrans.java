/*
 * Parameters for a two-line indicator with no user settings. Serialization is empty, parsing
 * always succeeds, and all instances compare equal.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_LargeTrans extends TAParam {

	private final static int LINECOUNT = 2;
	public TechnicalIndicator m_TAType = TechnicalIndicator.LargeTrans;

	
	@Override
	public TAParam copy() {
		return new TAParam_LargeTrans();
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
		if (!(obj instanceof TAParam_LargeTrans))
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
