/*
 * Pairs a text string with a Rect, storing both references as given and returning them from
 * getters; toString prints both.
 */
package com.garnebex.djtamodule.ta.history.label;

import android.graphics.Rect;

public class LabelText {

    protected Rect mLocationRect;
    protected String mValueString;

    public LabelText(String _String, Rect rect) {
        mValueString = _String;
        mLocationRect = rect;
    }

    public String getText() {
        return mValueString;
    }

    public Rect getLocation() {
        return mLocationRect;
    }

    @Override
    public String toString() {
        String strValue;
        strValue = "[String = " + mValueString + ", Rect = " + mLocationRect + "]";
        return strValue;
    }
}
