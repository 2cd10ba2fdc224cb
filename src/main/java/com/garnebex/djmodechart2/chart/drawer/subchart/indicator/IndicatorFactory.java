/*
 * Maps a TickIndicator choice to a new sub-chart indicator drawer. Every drawer gets the same
 * chart settings and vertical-axis flag. Each call builds a new instance for the caller, and any
 * TickIndicator without its own case falls through to PlaceholderIndicator, which draws only an
 * indicator-choice prompt.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator;

import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.basic.BlankIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.basic.CdpLineIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.basic.RefProductIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat.AccuBAMatchSizeDiffIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat.AccuBTATSizeNetIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat.BADiffIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat.BASizeDiffIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat.BTATSizeNetIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat.BidMatchDiff;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat.BigAccBuySellOverNet;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat.BigBuySellOverNet;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat.RetailAccBuySellOverNet;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat.WholeOddDiff;

import app.chart.ChartSettings;

public class IndicatorFactory {
    /**
     * Switching on a null tickIndicator throws NullPointerException before any case is checked.
     * Every branch returns a newly built drawer, so the result is never null.
     */
    public static AbstractIndicatorDrawer createIndicator(TickIndicator tickIndicator, ChartSettings setting, boolean showVerticalAxis){
        switch (tickIndicator){
            // Avg gets a BlankIndicator rather than a drawer that carries its own name.
            case Avg:
                return new BlankIndicator(setting,showVerticalAxis);
            case CDP:
                return new CdpLineIndicator(setting,showVerticalAxis);
            case RefProduct:
                return new RefProductIndicator(setting,showVerticalAxis);
            case AccuBAMatchSizeDiff:
                return new AccuBAMatchSizeDiffIndicator(setting,showVerticalAxis);
            case BADiff:
                return new BADiffIndicator(setting,showVerticalAxis);
            case BASizeDiff:
                return new BASizeDiffIndicator(setting,showVerticalAxis);
            case BidMatchDiff:
                return new BidMatchDiff(setting,showVerticalAxis);
            case AccuBTATSize:
                return new AccuBTATSizeNetIndicator(setting,showVerticalAxis);
            case BTATSize:
                return new BTATSizeNetIndicator(setting,showVerticalAxis);
            case BigAccBuySellOver:
                return new BigAccBuySellOverNet(setting,showVerticalAxis);
            case RetailAccBuySellOver:
                return new RetailAccBuySellOverNet(setting,showVerticalAxis);
            case BigBuySellOver:
                return new BigBuySellOverNet(setting,showVerticalAxis);
            case WholeOddDiff:
                return new WholeOddDiff(setting,showVerticalAxis);
            // Reached by TickIndicator.None and by any other value without a case here. The
            // placeholder reports no drawable content and draws only the choice prompt in its
            // title area.
            default:
                return new PlaceholderIndicator(setting,showVerticalAxis);
        }

    }
}
