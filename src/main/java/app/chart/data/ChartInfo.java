/*
 * Holds a chart's volume flag, unit text and decimal places; only decimal places and grid step
 * have getters, and the constructor always sets grid step to 5.
 */
package app.chart.data;

public class ChartInfo {
    protected boolean mHasVolume;

    protected String mUnitString;
    protected int mDp;
    protected int mGridStep;

    public int getDecimalPlaces() {
        return mDp;
    }

    public int getGridStep() {
        return mGridStep;
    }

    public ChartInfo(boolean hasVolume, String unit, int decimalPlaces) {
        mHasVolume = hasVolume;
        mUnitString = unit;

        this.mDp = decimalPlaces;

        mGridStep = 5;
    }
}
