/*
 * Extends Checkable with an integer id and a hook for reporting checked-state changes.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.widget.Checkable;

public interface CheckableWidget extends Checkable{
    public void setOnCheckedChangeWidgetListener(CheckedChangeListener listener);

    int getId();

    void setChecked(boolean isChecked);
}
