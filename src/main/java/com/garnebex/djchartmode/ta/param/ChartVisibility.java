/*
 * Holds show/hide flags for one main chart and a fixed number of sub-charts. The sub-chart count
 * is read once at construction from the UIConfig in the application object store, and every
 * sub-chart starts hidden.
 */
package com.garnebex.djchartmode.ta.param;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.UIConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 輔助類別, 用來定義 Chart 顯示狀態.
 */
public class ChartVisibility {

	private static final Logger logger = LoggerFactory.getLogger(ChartVisibility.class);
private final String TAG = getClass().getSimpleName();
	
	private boolean mbMainChartVisible = false;
	private boolean[] mbSubChartsVisible = null;
	private int mMaxSubChartCount = 1;

	public ChartVisibility() {
		UIConfig uiCfg = (UIConfig)AppObjectStore.get(DataTableType.UIConfig);
		mMaxSubChartCount = uiCfg.getTaMaxSupportSubChartCount();
		mbSubChartsVisible = new boolean[mMaxSubChartCount];
		for (int i=0; i<mMaxSubChartCount; i++) {
			mbSubChartsVisible[i] = false;
		}
	}
	
	public boolean isMainChartVisible() {
		return mbMainChartVisible;
	}

	public void setMainChartVisible(boolean mbMainChartVisible) {
		this.mbMainChartVisible = mbMainChartVisible;
	}
	
	public boolean isSubChartVisible(int index) {
		// An index outside 0 to count-1 reads as hidden here and is silently ignored by
		// setSubChartVisible, so callers never get an array index error.
		if (index < 0 || mMaxSubChartCount <= index) {
			return false;
		}
		return mbSubChartsVisible[index];
	}

	public void setSubChartVisible(int index, boolean mbSubChartVisible) {
		if (index < 0 || mMaxSubChartCount <= index) {
			return ;
		}
		this.mbSubChartsVisible[index] = mbSubChartVisible;
	}
}
