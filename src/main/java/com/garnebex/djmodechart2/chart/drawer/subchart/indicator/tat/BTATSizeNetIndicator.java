package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.b.a.PriceAxis;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorUnitFormatter;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;

public class BTATSizeNetIndicator extends SymmetryPriceIndicator {
    protected final String mBTATSizeNet = ThemeManager.getInstance()
            .getUIText(AppResources.Strings.string_TAT_BTATSizeNet) + " ";

    public BTATSizeNetIndicator(ChartSettings chart, boolean isSupport) {
        super(chart, isSupport);
    }

    @Override
    public void initStrings() {
        if (mPriceGridFormatter == null)
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
    }

    @Override
    public String getTitle(int Index) {
        // Index 0 is the only titled line; all others return EmptyString.
        if (Index == 0)
            return mBTATSizeNet;
        else
            return EmptyString;
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int nLine) {
        // Needs mSymbolInfo to be set, since precision and market type are read from it; nLine
        // plays no part.
        Pair2<String, String> string = IndicatorUnitFormatter.formatByMid(
                IndicatorMid.fromMid(mChart.getMid()), value,
                mSymbolInfo.getPriceInfo().getPrecision(),
                mSymbolInfo.getMarketInfo().getType());
        return string;
    }

    @Override
    protected DrawType previousTime(int lineNo) {
        if (lineNo == 0)
            return DrawType.bar;
        else
            return DrawType.none;
    }

    @Override
    protected PriceScale getPricePosition() {
        // Returning the symmetric axis makes the inherited grid in onHide and drawOverlay use it
        // instead of mPricePosition.
        return mSymbetryPricePostition;
    }

    @Override
    public boolean handleTap(int tapX, int tapY) {
        if (mSymbetryPricePostition == null) {
            // The first tap builds the axis with 0.0F, so the base 0.2F axis is skipped; false is
            // returned regardless of the super result.
            mSymbetryPricePostition = new PriceAxis(tapX, tapY, 0.0F);
        }
        super.handleTap(tapX, tapY);
        return false;
    }
}
