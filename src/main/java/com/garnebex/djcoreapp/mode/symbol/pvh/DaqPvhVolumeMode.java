/*
 * Volume-mode view that passes its context and attributes to the base class with a default style
 * of 0.
 */
package com.garnebex.djcoreapp.mode.symbol.pvh;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.mode.DJPvhVolumeMode;

public class DaqPvhVolumeMode extends DJPvhVolumeMode {

    public DaqPvhVolumeMode(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
