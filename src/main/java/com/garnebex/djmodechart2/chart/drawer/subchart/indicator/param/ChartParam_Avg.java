/*
 * Parameter object for the Avg indicator, which has one line and no settings of its own; it is
 * created reflectively from its class name by ChartParamPrefence.getParam, so the class name must
 * match the TickIndicator constant.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param;

import com.garnebex.djcore.data.model.TickIndicator;

public class ChartParam_Avg extends ChartParam {

	public TickIndicator m_ChartType = TickIndicator.Avg;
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

	@Override
	public ChartParam copy() {
		return new ChartParam_Avg();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ChartParam_Avg)) {
			return false;
		} else {
			return true;
		}
	}

}
