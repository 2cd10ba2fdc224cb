/*
 * Parameters for a three-line indicator with no editable settings. It carries a fixed drawing
 * order and lookup order, has empty serialization, and treats all instances as equal.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_ForeignInstitute extends TAParam {

	private final static int LINECOUNT = 3;
	public TechnicalIndicator m_TAType = TechnicalIndicator.ForeignInstitute;

	// 自定義資料執行順序
	// 這張圖是由些順序繪製的
	private int[] drawChartSequence = {1,0,2};
	// 這張圖上的Line, 有些是被"查找"過的
	// 在查找時需要由此表對應出真正繪製時的順序
	private int[] drawLookupSequence = {1,2,0};

	@Override
	public TAParam copy() {
		return new TAParam_ForeignInstitute();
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
		if (!(obj instanceof TAParam_ForeignInstitute))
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
	public int[] getDrawingSequence() {
		return drawChartSequence;
	}

	@Override
	public int[] getDrawingLookupSequence() {
		return drawLookupSequence;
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
