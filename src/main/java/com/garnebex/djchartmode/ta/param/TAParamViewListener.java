/*
 * Callbacks a TAParamView fires on close and change, passing itself.
 */
package com.garnebex.djchartmode.ta.param;

public interface TAParamViewListener {
	void onTAParamClosed(TAParamView taParamView, boolean bLookBack);
	void onChanged(TAParamView taParamView, boolean inModifyRange);
}
