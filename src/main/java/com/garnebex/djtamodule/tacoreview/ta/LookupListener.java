/*
 * Callbacks for a lookup display: start it, give it data, an index and a target rectangle, then
 * hide it.
 */
package com.garnebex.djtamodule.tacoreview.ta;

import android.graphics.Rect;

import com.garnebex.djcore.util.Pair2;

import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;

public interface LookupListener {
    void startLookup();
	
	void updateLookupData(ArrayList<Pair2<String, DefaultTextStyle>> data, int dataIndex, Rect targetRect);
	
	void hideLookupWindow();
}
