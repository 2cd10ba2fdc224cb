/*
 * Supplies a fixed-ratio price scale, built from a ratio of 0.2 around the previous close over the
 * chart's visible Y span. Grid layout, drawing and label sizing all come from PriceGridChart,
 * which reads this scale.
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
import com.garnebex.djcoreview.chart.price.FixedRatioPriceRange;

public class FixedRatioPriceChart extends PriceGridChart {
    public FixedRatioPriceChart(Context context, View ownerView, ChartStyle style, PriceFormatter formatter, ChartEventHandler handler, boolean showFingerValue, DrawerCallback drawerCallback, boolean useFlowTime, boolean bUseFlowRatio, int nMaxLineNum, MinTickType minticktype, StockDetail symbolInfo) {
        super(context, ownerView, style, formatter, handler, showFingerValue, drawerCallback, useFlowTime, bUseFlowRatio, nMaxLineNum, minticktype, symbolInfo);
    }

    @Override
    public PriceSeries createPricePosition() {
        // Unlike the other subclasses, no up or down limit is passed, so the scale depends only on
        // the previous close and the Y span; the previous close is passed as it is, even when it
        // holds the invalid marker.
        return new FixedRatioPriceRange(0.2f, mIntradayChartData.mPreClose, mPriceShowStartY, mPriceShowEndY, mFormatter);
    }
}
