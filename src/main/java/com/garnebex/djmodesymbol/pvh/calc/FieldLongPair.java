/*
 * Typed android.util.Pair that binds a BAColorTextField to a Long without generic parameters at
 * use sites.
 */
package com.garnebex.djmodesymbol.pvh.calc;

import android.util.Pair;

import com.garnebex.djcore.field.BAColorTextField;

public class FieldLongPair extends Pair<BAColorTextField, Long>{
	public FieldLongPair(BAColorTextField first, Long second) {
		super(first, second);
	}
}
