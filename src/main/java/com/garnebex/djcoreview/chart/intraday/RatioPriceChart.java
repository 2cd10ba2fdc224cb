/*
 * Supplies a ratio-based price scale, a FlowRatioPriceRange built from mRatio, the previous close
 * and the up and down limits over the visible Y span. The constructor fixes mRatio at the default
 * of 0.003 and sets mUseFlowRatio to false, whatever bUseFlowRatio is; that flag is still passed
 * on to the superclass. getDefaultRatio exposes the same default to AutoRatioPriceChart.
 */
package com.garnebex.djcoreview.chart.intraday;

import android.content.Context;
import android.view.View;

import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import d.a.b.a.model.PriceSeries;

import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcoreview.chart.ChartEventHandler;
import com.garnebex.djcoreview.chart.intraday.AbsTrendChartDrawer.DrawerCallback;
import com.garnebex.djcoreview.chart.price.FlowRatioPriceRange;

public class RatioPriceChart extends PriceGridChart {
    /**
     * This field is public, static and not final, so reassigning it changes the ratio for
     * RatioPriceChart instances built afterwards and for the fallback in AutoRatioPriceChart.
     */
    public static double KEY_DEFAULT_RATIO = 0.003;
    public static double KEY_FLOW_RATIO = -1;

    public RatioPriceChart(Context context, View ownerView, ChartStyle style, PriceFormatter formatter, ChartEventHandler handler, boolean showFingerValue, DrawerCallback drawerCallback, boolean useFlowTime, boolean bUseFlowRatio, int nMaxLineNum, MinTickType minticktype, StockDetail symbolInfo) {
        super(context, ownerView, style, formatter, handler, showFingerValue, drawerCallback, useFlowTime, bUseFlowRatio, nMaxLineNum, minticktype, symbolInfo);
        mRatio = KEY_DEFAULT_RATIO;
        mUseFlowRatio = false;
        // Flow ratio selection is switched off
        if (false) {
            if (bUseFlowRatio)
                mRatio = KEY_FLOW_RATIO;
            else
                mRatio = KEY_DEFAULT_RATIO;
        }
    }

    @Override
    public PriceSeries createPricePosition() {
        // mRatio is set once in the constructor, so each call rebuilds the same kind of range from
        // the current previous close and limits.
        return new FlowRatioPriceRange(mRatio, mIntradayChartData.mPreClose, mIntradayChartData.mUpLimit, mIntradayChartData.mDownLimit, mPriceShowStartY, mPriceShowEndY, mFormatter);
    }

    public static double getDefaultRatio() {
        return KEY_DEFAULT_RATIO;
    }

    private double mRatio;
    private boolean mUseFlowRatio;
}
