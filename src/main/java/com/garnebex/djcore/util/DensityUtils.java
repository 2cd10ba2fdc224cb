/*
 * Scales a value by density/160, so density 320 doubles it.
 */
package com.garnebex.djcore.util;

public class DensityUtils {
    public static float scaleByDensity(float scale, int density) {
        return scale * (density / 160.0F);
    }
}
