/*
 * Parameter object for the AccuBAMatchSizeDiff indicator: it draws one line and has no adjustable
 * values. ChartParamPrefence.getParam builds it by reflection from the class name, so the name
 * must stay ChartParam_ followed by the enum constant.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param;

import com.garnebex.djcore.data.model.TickIndicator;

public class ChartParam_AccuBAMatchSizeDiff extends ChartParam {

	public TickIndicator m_ChartType = TickIndicator.AccuBAMatchSizeDiff;
	private static final int LINECOUNT = 1;

	@Override
	public TickIndicator getChartType() {
		return m_ChartType;
	}


	/**
	 * Ignores the given values and reports success, so stored entries for this chart never change
	 * the object.
	 */
	@Override
	public boolean fromValues(Object[] values) {
		return true;
		
	}

	@Override
	public Object[] toValues() {
		
		return new Object[]{};
	}

	@Override
	public int getLineCount() {
		return LINECOUNT;
	}

	@Override
	public boolean isLineEnable(int line) {
		if (line >= 0 && line < LINECOUNT) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getLineMappingIndex(int line) {
		return line;
	}

	@Override
	public ChartParam copy() {
		return new ChartParam_AccuBAMatchSizeDiff();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ChartParam_AccuBAMatchSizeDiff)) {
			return false;
		} else {
			return true;
		}
	}

}
