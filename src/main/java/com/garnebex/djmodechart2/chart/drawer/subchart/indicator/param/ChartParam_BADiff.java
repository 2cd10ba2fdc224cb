/*
 * Parameter object for BADiff, holding no values and drawing one line; ChartParamPrefence.getParam
 * locates it through the ChartParam_ prefix plus the constant name, which ties this class name to
 * the enum.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param;

import com.garnebex.djcore.data.model.TickIndicator;

public class ChartParam_BADiff extends ChartParam {

	public TickIndicator m_ChartType = TickIndicator.BADiff;
	private static final int LINECOUNT = 1;

	@Override
	public TickIndicator getChartType() {
		return m_ChartType;
	}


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

	/**
	 * A new instance has the same initial chart type and no values, which is all this class holds.
	 */
	@Override
	public ChartParam copy() {
		return new ChartParam_BADiff();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ChartParam_BADiff)) {
			return false;
		} else {
			return true;
		}
	}

}
