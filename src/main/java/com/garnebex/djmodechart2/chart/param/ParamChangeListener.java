package com.garnebex.djmodechart2.chart.param;

// 當設定參數有變更時呼叫 onChanged() 通知
public interface ParamChangeListener {
	/**
	 * Takes no arguments, so the listener must read the new values itself.
	 */
	public void onChanged();
}
