package com.garnebex.djmodechart2.chart.param;

// 當設定參數有變更時呼叫 onChanged() 通知
public interface ChartParamStateListener {
	/**
	 *  技術分析設定參數關閉回傳事件
	 */
	public void onChartParamClosed();

	// 基本指標參數設定 view 裡面分頁如果有資料變更，呼叫此類呼叫端 override 再決定後續通知方式
	public void onChanged();
}
