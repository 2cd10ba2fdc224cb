/*
 * Callbacks for an editing view: a change, flagged when the UI changed, and a cancel.
 */
package com.garnebex.djtamodule.ta.param;

public interface FavIndicatorEditListener {
    void onChanged(boolean bUIChanged);
    void onTAEditFavIndicatorViewCancel();
}
