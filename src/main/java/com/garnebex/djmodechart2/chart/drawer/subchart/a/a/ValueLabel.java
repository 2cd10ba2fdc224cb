/*
 * Pairs a display string with the Rect where it is placed, and prints both as "[String = …, Rect =
 * …]", showing null fields as "null".
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.a.a;

import android.graphics.Rect;

public class ValueLabel {

    protected Rect mLocationRect;
    protected String mValueString;

    @Override
    public String toString() {
        return new StringBuilder().append(
                "["
                + "String = "
                + mValueString
                + ", "
                + "Rect = "
                + mLocationRect
                + "]"
        ).toString();
    }
}
