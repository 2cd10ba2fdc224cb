/*
 * Callback contract for handing a flat list of styled strings, a tag index and a bounding
 * rectangle to the code that shows lookup data.
 */
package com.garnebex.djcoreview.ta;

import android.graphics.Rect;

import com.garnebex.djcore.util.Pair2;

import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;

public interface LookupDataUpdater {
    void updateLookupData(ArrayList<Pair2<String, DefaultTextStyle>> alTagData, int tagIndex, Rect bound);
}
