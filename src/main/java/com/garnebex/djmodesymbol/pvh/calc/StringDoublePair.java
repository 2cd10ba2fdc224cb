/*
 * Typed android.util.Pair of a String and a Double, used without generic parameters.
 */
package com.garnebex.djmodesymbol.pvh.calc;

import android.util.Pair;

public class StringDoublePair extends Pair<String, Double>{
	public StringDoublePair(String first, Double second) {
		super(first, second);
	}
}
