/*
 * Parameter object for AccuBTATSize, with a single line and no tunable values; getParam in
 * ChartParamPrefence finds it by joining ChartParam_ with the indicator's constant name, so
 * renaming either side breaks that lookup.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param;

import com.garnebex.djcore.data.model.TickIndicator;

public class ChartParam_AccuBTATSize extends ChartParam {

	public TickIndicator m_ChartType = TickIndicator.AccuBTATSize;
	private static final int LINECOUNT = 1;

	@Override
	public TickIndicator getChartType() {
		return m_ChartType;
	}


	@Override
	public boolean fromValues(Object[] values) {
		return true;
		
	}

	/**
	 * Returns an empty array, so setChartParam stores an empty param list for this chart.
	 */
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
		return new ChartParam_AccuBTATSize();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ChartParam_AccuBTATSize)) {
			return false;
		} else {
			return true;
		}
	}

}
