/*
 * Callback that receives the final per-button width after layout.
 */
package com.garnebex.djmodetrade.order;

public interface OnSelectedListener {
    void onSelected(int width);
}
