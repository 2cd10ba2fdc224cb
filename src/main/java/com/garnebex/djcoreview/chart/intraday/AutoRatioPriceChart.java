/*
 * Chooses the vertical price scale for an intraday chart, and PriceGridChart lays its grid out
 * from that scale. When the day high and previous close are both known, the symbol is not flagged
 * by mbIsFuturePriceDiffSymbol, and the high sits more than twice the previous close above zero,
 * it returns a ratio range bounded by the up and down limits. In every other case it returns a
 * minimum-range scale around the previous close.
 */
package com.garnebex.djcoreview.chart.intraday;

import android.content.Context;
import android.view.View;

import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import d.a.b.a.model.PriceSeries;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcoreview.chart.ChartEventHandler;
import com.garnebex.djcoreview.chart.intraday.AbsTrendChartDrawer.DrawerCallback;
import com.garnebex.djcoreview.chart.price.FlowRatioPriceRange;
import com.garnebex.djcoreview.chart.price.MinRangePriceRange;

public class AutoRatioPriceChart extends PriceGridChart {
    public AutoRatioPriceChart(Context context, View ownerView, ChartStyle style, PriceFormatter formatter, ChartEventHandler handler, boolean showFingerValue, DrawerCallback drawerCallback, boolean useFlowTime, boolean bUseFlowRatio, int nMaxLineNum, MinTickType minticktype, StockDetail symbolInfo) {
        super(context, ownerView, style, formatter, handler, showFingerValue, drawerCallback, useFlowTime, bUseFlowRatio, nMaxLineNum, minticktype, symbolInfo);
    }

    @Override
    public PriceSeries createPricePosition() {
        // mHighPrice is a string, and an empty string means no high yet; any other non-numeric
        // text would make Double.valueOf throw.
        if( !mIntradayChartData.mHighPrice.contentEquals("") && mIntradayChartData.mPreClose != DataConstants.INVALID_VALUE ) {
            double dHighPrice = Double.valueOf(mIntradayChartData.mHighPrice);
            double dPreClose = mIntradayChartData.mPreClose;
            // The high mirrored below the previous close would fall under zero
            if( !mbIsFuturePriceDiffSymbol && dPreClose - (dHighPrice - dPreClose) < 0 ) {
                // The ratio comes from the static default in RatioPriceChart, so reassigning that
                // field changes this branch as well.
                double dRatio = RatioPriceChart.getDefaultRatio();
                return new FlowRatioPriceRange(dRatio, mIntradayChartData.mPreClose, mIntradayChartData.mUpLimit, mIntradayChartData.mDownLimit, mPriceShowStartY, mPriceShowEndY, mFormatter);
            }
        }
        // This is reached for an empty high, an invalid previous close, a flagged symbol, or a
        // high at most twice the previous close.
        return new MinRangePriceRange(0.003f, 0.015f, mIntradayChartData.mPreClose, mPriceShowStartY, mPriceShowEndY, mFormatter);
    }
}
