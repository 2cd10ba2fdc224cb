/*
 * Parameters for a one-line indicator with no settings. Serialization is an empty array, parsing
 * always succeeds, and equality depends only on type.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_ForeignInstituteRatio extends TAParam {

	private final static int LINECOUNT = 1;
	public TechnicalIndicator m_TAType = TechnicalIndicator.ForeignInstituteRatio;

	
	@Override
	public TAParam copy() {
		return new TAParam_ForeignInstituteRatio();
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
		if (!(obj instanceof TAParam_ForeignInstituteRatio))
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
