/*
 * Single-method callback that reports a selection as an integer position.
 */
package com.garnebex.djmodetrade2;

public interface SelectListener {
    void onSelect(int pos);
}
