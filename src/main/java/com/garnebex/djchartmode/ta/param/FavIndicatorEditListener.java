/*
 * Callbacks the favourite-indicator editor fires on apply or cancel.
 */
package com.garnebex.djchartmode.ta.param;

public interface FavIndicatorEditListener {
	void onChanged(boolean hasChanges);
	void onTAEditFavIndicatorViewCancel();
}
