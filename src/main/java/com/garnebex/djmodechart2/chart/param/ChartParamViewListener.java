package com.garnebex.djmodechart2.chart.param;

/**
 * 技術分析設定回傳事件
 */
public interface ChartParamViewListener {

	/**
	 *  技術分析設定參數關閉回傳事件
	 */
	void onChartParamClosed(final ChartParamView view, final boolean isChange);

	// 基本指標參數設定 view 裡面分頁如果有資料變更，呼叫此類呼叫端 override 再決定後續通知方式
	public void onChanged(final ChartParamView view, final boolean isChange);
}
