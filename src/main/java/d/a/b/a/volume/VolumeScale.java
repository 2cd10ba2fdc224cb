/*
 * Converts volumes into y pixels measured up from mStartY, scaled so half the maximum volume
 * reaches mEndY. setMaxVolume and setYRange each recompute the scale from stored values; until
 * setMaxVolume runs it is 0.
 */
package d.a.b.a.volume;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;

public class VolumeScale {
    protected int mStartY;
    protected int mEndY;
    protected double mMaxVolume;
    protected double mEndYVolume;
    protected double mPerVolumePixel;

    /**
     * Computed once at class load, so ThemeManager's display metrics must be ready before first
     * use.
     */
    private static final int oneDpPixel = (int) DensityUtils.scaleByDensity(1.0F, ThemeManager.getInstance().getDisplayMetrics().densityDpi);

    private static float ratio = 0.5f;

    public VolumeScale(int startY, int endY) {
        this.mStartY = startY;
        this.mEndY = endY;
    }

    public void setMaxVolume(double maxVolume) {
        this.mMaxVolume = maxVolume;
        // Example: startY 200, endY 100, max 1000 gives 0.2 pixels per volume, so 250 maps to y
        // 150 and 1000 to y 0. A max of 0 draws every non-zero volume one dp high.
        this.mEndYVolume = this.mMaxVolume * ratio;
        if (this.mEndYVolume == 0.0D) {
            this.mPerVolumePixel = 0.0D;
        } else {
            this.mPerVolumePixel = (double)(this.mStartY - this.mEndY) / this.mEndYVolume;
        }

    }

    public double getMaxVolume() {
        return this.mMaxVolume;
    }

    public double getEndYVolume() {
        return this.mEndYVolume;
    }

    public int toY(double volume) {
        int px = (int)(this.mPerVolumePixel * volume);
        // a non-zero volume is drawn at least one dp high
        if (volume != 0 && px < oneDpPixel) {
            px = oneDpPixel;
        }

        return this.mStartY - px;
    }

    public void setYRange(int startY, int endY) {
        this.mStartY = startY;
        this.mEndY = endY;
        if (this.mEndYVolume == 0.0D) {
            this.mPerVolumePixel = 0.0D;
        } else {
            this.mPerVolumePixel = (double)(this.mStartY - this.mEndY) / this.mEndYVolume;
        }

    }
}
