/*
 * Labels and scales a Fast K/D panel whose values are shown as percentages. onRelease builds a
 * fixed grid at 20, 50 and 80. The first double tap creates a PaddedPriceScale that onScrolled
 * then moves, so scrolling expects that scale to exist.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.djcoreview.ta.param.TAParam_FastKD;
import com.garnebex.res.AppResources.StringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djchartmode.ta.scale.PaddedPriceScale;
import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

import java.util.LinkedHashMap;

public class FastKDIndicator extends PriceGridDrawer {

    private static String FKFormatString;
    private static String FDFormatString;

    public FastKDIndicator(ChartSettings chartSettings) {
        super(chartSettings);
        initLineColors();
    }

    /**
     * Loads both label formats once into static fields shared by all instances; the null test on
     * FKFormatString guards both.
     */
    private static void initLineColors() {
        if (FKFormatString == null) {
            FKFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_FastKD_Lookup_FK);
            FDFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_FastKD_Lookup_FD);
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public boolean hasData() {
        return mGridPrice == null;
    }

    /**
     * Creates the scale only when none exists, with width 100 and height 0, and returns true;
     * later taps return false and leave it unchanged.
     */
    @Override
    public boolean onDoubleTapAt(int x, int y) {
        if (mPricePosition == null) {
            mPricePosition = new PaddedPriceScale(0.0, 0.0, x, y, false, 0.0);
            mPricePosition.setWidth(100.0);
            mPricePosition.setHeight(0.0);
            return true;
        }
        return false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        mPricePosition.setSpan(dx, dy);
    }

    /**
     * LinkedHashMap keeps the grid values in insertion order: 20, 50, 80.
     */
    @Override
    public void onRelease() {
        mGridPrice = new LinkedHashMap<>();
        mGridPrice.put(20.0, "20");
        mGridPrice.put(50.0, "50");
        mGridPrice.put(80.0, "80");
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int index) {
        return VolumeFormatter.formatPercent(value);
    }

    /**
     * Index 0 formats the day count; index 1 adds mRSVWeight as a second argument; other indexes
     * give EmptyString.
     */
    @Override
    public String formatLabel(int index) {
        TAParam_FastKD param = (TAParam_FastKD) (mParam);
        if (index == 0) {
            return String.format(FKFormatString, param.mDay);
        } else if (index == 1) {
            return String.format(FDFormatString, param.mDay, param.mRSVWeight);
        }
        return EmptyString;
    }
}
