/*
 * Holds one lookup row, a key and a value, each with its text style.
 */
package com.garnebex.djtamodule.tacoreview.ta;

import com.garnebex.djcore.util.Pair2;

import app.chart.style.api.DefaultTextStyle;

public class LookupItem {
	
	public Pair2<String, DefaultTextStyle> mKey = null; 
	public Pair2<String, DefaultTextStyle> mValue = null;
}
