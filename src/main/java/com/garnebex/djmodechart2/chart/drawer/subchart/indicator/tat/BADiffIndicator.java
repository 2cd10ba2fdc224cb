package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.b.a.PriceAxis;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorUnitFormatter;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;

public class BADiffIndicator extends SymmetryPriceIndicator {
    protected final String mBADiff_TSE = ThemeManager.getInstance()
            .getUIText(AppResources.Strings.string_TAT_BADIFF_TSE)
            + " ";
    protected final String mBADiff_FUTURE_OPTION = ThemeManager.getInstance()
            .getUIText(AppResources.Strings.string_TAT_BADIFF_FUTURE_OPTION)
            + " ";

    public BADiffIndicator(ChartSettings chart, boolean isSupport) {
        super(chart, isSupport);
    }

    @Override
    public void initStrings() {
        if (mPriceGridFormatter == null)
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
    }

    @Override
    public String getTitle(int Index) {
        if (Index == 0) {
            // A null mSymbolInfo also yields the futures/option label.
            if (mSymbolInfo != null
                    && MarketType.TW_TSE == mSymbolInfo.getMarketType())
                return mBADiff_TSE;
            else
                return mBADiff_FUTURE_OPTION;
        } else
            return EmptyString;
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int nLine) {
        // Requires mSymbolInfo to be set, since both precision and market type come from it; nLine
        // is not used.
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
        return mSymbetryPricePostition;
    }

    @Override
    public boolean handleTap(int tapX, int tapY) {
        if (mSymbetryPricePostition == null) {
            // 0.0F here pre-empts the base class's 0.2F axis, so the super call only reaches
            // LineBarIndicator's handling, whose result is replaced by false.
            mSymbetryPricePostition = new PriceAxis(tapX, tapY, 0.0F);
        }
        super.handleTap(tapX, tapY);
        return false;
    }
}
