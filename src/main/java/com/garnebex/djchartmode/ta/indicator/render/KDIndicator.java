/*
 * Labels and scales a KD panel with three series, K, D and RSV, shown as percentages. onRelease
 * builds a fixed grid at 20, 50 and 80. The first double tap creates a PaddedPriceScale that
 * onScrolled then moves, so scrolling expects that scale to exist.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.djcoreview.ta.param.TAParam_KD;
import com.garnebex.res.AppResources.StringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djchartmode.ta.scale.PaddedPriceScale;
import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

import java.util.LinkedHashMap;

public class KDIndicator extends PriceGridDrawer {

    private static String KFormatString;
    private static String DFormatString;
    private static String RSVFormatStirng;

    public KDIndicator(ChartSettings chartSettings) {
        super(chartSettings);
        initLineColors();
    }

    /**
     * Loads the three label formats once into static fields shared by all instances; the test on
     * KFormatString guards all three.
     */
    private void initLineColors() {
        if (KFormatString == null) {
            KFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_KD_Lookup_K);
            DFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_KD_Lookup_D);
            RSVFormatStirng = ThemeManager.getInstance().getUIText(StringRes.string_TAT_KD_Lookup_RSV);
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
     * Builds the scale only on the first tap, with width 100 and height 0, and returns true; later
     * taps change nothing and return false.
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
     * LinkedHashMap keeps the three grid lines in the order they are put.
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
     * K adds mRSVWeight and D adds mKWeight after the day count; RSV takes only the day count;
     * other indexes give EmptyString.
     */
    @Override
    public String formatLabel(int index) {
        TAParam_KD param = (TAParam_KD) (mParam);
        if (index == 0) {
            return String.format(KFormatString, param.mDay, param.mRSVWeight);
        } else if (index == 1) {
            return String.format(DFormatString, param.mDay, param.mKWeight);
        } else if (index == 2) {
            return String.format(RSVFormatStirng, param.mDay);
        }
        return EmptyString;
    }
}
