/*
 * Callback interface with one method, fired on parameter changes.
 */
package com.garnebex.djchartmode.ta.param;

public interface ParamChangedListener {

	/**
	 * TA 參數變更
	 */
	void onChanged();
}
