/*
 * Callback that receives the view whose checked state changed and its new state.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.view.View;

public interface CheckedChangeListener {
    boolean onCheckedChanged(View checkableWidget, boolean isChecked);
}
