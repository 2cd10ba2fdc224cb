/*
 * Holds parallel colour and stop-position arrays for a gradient of mPositionSize stops.
 */
package com.garnebex.djcore.data.uiconfig;

public class ColorGradient {
    public int[] mColors;
    public float[] mPosition;
    public int mPositionSize;
    public int mKey;

    public boolean allocate(int size) {
        mPositionSize = size;
        mPosition = null;
        mColors = null;
        mKey = 0;

        // Under two stops, both arrays stay null and false is returned, yet mPositionSize keeps
        // the requested size.
        if (2 <= mPositionSize) {
            mPosition = new float[mPositionSize];
            mColors = new int[mPositionSize];
        } else {
            return false;
        }

        return true;
    }
}
