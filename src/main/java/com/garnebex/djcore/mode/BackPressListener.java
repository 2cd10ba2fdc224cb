/*
 * Declares a single callback for a back press; implementers answer with a boolean.
 */
package com.garnebex.djcore.mode;

public interface BackPressListener {
	boolean onBackPressed();
}
