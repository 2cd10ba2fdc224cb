/*
 * Abstract parameter set for one indicator. Subclasses supply equality, copying, conversion to and
 * from an Object array, and per-line enable and mapping data. This class holds the shown/hidden
 * flag, builds the command string through ChartParamFormatter and caches a default drawing order.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param;

import com.garnebex.djcore.data.model.TickIndicator;

public abstract class ChartParam {

	public static final int InvalidLineNum = -1;

	public enum UIPattern {
		Pattern1,
		Pattern2,
		Pattern3
	}
	
	/**
	 * 設定指標是否顯示
	 */
	private boolean m_enable = false;
	
	/**
	 * Starts false, so a new parameter set stays hidden until enable() is called.
	 */
	public boolean isEnable() {
		return this.m_enable;
	}

	public void enable() {
		this.m_enable = true;
	}

	public void disable() {
		this.m_enable = false;
	}

	@Override
	public abstract boolean equals(Object param);

    /***
     * 取得圖表商品
     */
    public abstract TickIndicator getChartType();

	/***
	 * 將參數拆成value array
	 */
	public abstract Object[] toValues();

	/***
	 * 從串列值將參數儲存起來
	 */
	public abstract boolean fromValues(Object[] values);
	
	/**
	 * 複製參數
	 */
	public abstract ChartParam copy();

	/***
	 * 產生指令字串
	 */
	public String buildCommand() {
		return ChartParamFormatter.format(this);
	}

	/***
	 * mapping line index to the parameter setting index
	 */
	public abstract int getLineCount();
	public abstract boolean isLineEnable(int lineNo);
	public abstract int getLineMappingIndex(int lineNo);

	private int[] drawSequence;
	public int[] getDrawingSequence() {
		// Built on the first call in identity order, so three lines give {0, 1, 2}. Its length is
		// fixed by getLineCount() at that moment, and the same array is returned after that.
		if(drawSequence==null) {
			drawSequence = new int[this.getLineCount()];
			for( int i = 0 ;i < this.getLineCount();i++) {
				drawSequence[i] = i;
			}
		}
		return drawSequence;
	}
	
	/***
	 * 取得繪圖查找順序
	 */
	public int[] getDrawingLookupSequence() {
		// Shares the drawSequence field with getDrawingSequence, so both methods return one array
		// instance.
		if(drawSequence==null) {
			drawSequence = new int[this.getLineCount()];
			for( int i = 0 ;i < this.getLineCount();i++) {
				drawSequence[i] = i;
			}
		}
		return drawSequence;
	}
	
	/***
	 * 該指標參數是否正確
	 */
	public boolean IsParamValid() {
		// A set counts as valid unless a subclass overrides this.
		return true;
	}
}
