/*
 * Callback interface whose single method signals that something has changed.
 */
package com.garnebex.djtamodule.ta.param;

public interface ChangeListener {

    void onChanged();
}
