package com.garnebex.djchartmode.ta.param;

public interface TAParamListener {

	/**
	 * 技術指標變更時呼叫。實作此方法之類, 可在此方法執行時, 將資料更新到UI(也可在更新前先套用Theme).
	 */
	void onChanged();
	
	/**
	 * 技術參數關閉時呼叫。
	 */
	void onTAParamClosed();
}
