/*
 * Parameter object for BidMatchDiff, drawing one line with no adjustable values; it is loaded by
 * ChartParamPrefence.getParam through its class name, built from ChartParam_ and the TickIndicator
 * constant.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param;

import com.garnebex.djcore.data.model.TickIndicator;

public class ChartParam_BidMatchDiff extends ChartParam {
	public TickIndicator m_ChartType = TickIndicator.BidMatchDiff;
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
		return new ChartParam_BidMatchDiff();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ChartParam_BidMatchDiff)) {
			return false;
		} else {
			return true;
		}
	}
	
}
