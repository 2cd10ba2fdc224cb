/*
 * Callbacks telling a listener when a TAParamView is shown, hidden, expanded or collapsed.
 */
package com.garnebex.djtamodule.ta.param;

public interface TAParamViewListener {
    void onParamViewShowChanged(TAParamView param, boolean isShowed);
    void onParamViewExpandChanged(TAParamView param, boolean isExpanded);
}
