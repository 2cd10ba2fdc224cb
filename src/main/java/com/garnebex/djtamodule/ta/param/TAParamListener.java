/*
 * Callbacks reporting that parameters changed and that the parameter view was closed.
 */
package com.garnebex.djtamodule.ta.param;

public interface TAParamListener {


    void onChanged();
    void onTAParamClosed();
}
