/*
 * Plots values on a fixed 0 to 100 scale with grid labels at 20, 50 and 80 and percent formatting.
 * The scale is created on the first isTouchConsumed call while mPricePosition is null, resized by
 * onSizeChanged, and the grid map is built by onLayoutChanged. onSizeChanged uses mPricePosition
 * directly, so the scale must exist first. Names fill the lookup format with the day count for the
 * position.
 */
package com.garnebex.djtamodule.ta.indicator;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.ta.chart.bar.scale.LinearPriceScale;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_RSI;
import com.tamodule.res.TAResources.IndicatorStringRes;

import java.util.LinkedHashMap;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

public class RelativeStrengthIndexIndicator extends PriceGridRenderer {
    private static String RSIFormatString;

    public RelativeStrengthIndexIndicator(ChartSettings setting) {
        super(setting);
        RelativeStrengthIndexIndicator.this.initFormatStrings();
    }

    private static void initFormatStrings() {
        if (RSIFormatString == null) {
            RSIFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_RSI_Lookup);
        }
    }

    @Override
    protected boolean createNoSupportBitmap() {
        // Returns true for every call.
        return true;
    }

    @Override
    public boolean hasData() {
        // Returns true while onLayoutChanged has not yet built the grid map.
        return mGridPrice == null;
    }

    @Override
    public boolean isTouchConsumed(int x, int y) {
        // The scale is created only once: the first call returns true and every later call returns
        // false.
        if (this.mPricePosition == null) {
            // fixed 0..100 scale
            mPricePosition = new LinearPriceScale(0, 0, x, y, false, 0);

            mPricePosition.setWidth(100);
            mPricePosition.setHeight(0);

            return true;

        }
        return false;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Needs mPricePosition to have been created by isTouchConsumed first.
        mPricePosition.setSpan(width, height);
    }

    @Override
    public void onLayoutChanged() {
        // A new map on each layout; LinkedHashMap keeps the 20, 50, 80 order for drawing.
        mGridPrice = new LinkedHashMap<Double, String>();
        mGridPrice.put(20D, "20");
        mGridPrice.put(50D, "50");
        mGridPrice.put(80D, "80");
    }

    @Override
    public void onReset() {
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int position) {
        return VolumeFormatter.formatPercent(value);
    }

    @Override
    public String getIndicatorName(int position) {
        TAParam_RSI param = (TAParam_RSI) mParam;
        // mParam must be a TAParam_RSI, and position must be within mDays or the array access
        // throws.
        return String.format(RSIFormatString, param.mDays[position]);
    }
}
