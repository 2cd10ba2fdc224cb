/*
 * Two-series renderer on a symmetric scale, with net buy/sell drawn as bars at position 0 and the
 * grand total as a line at position 1. formatValue chooses a volume unit from a position 0 value
 * and stores it in mCurrentVolumeFactor. Later positions are then formatted in that same unit, so
 * results depend on the order of earlier calls. Labels carry a trailing space and other positions
 * are unnamed and undrawn.
 */
package com.garnebex.djtamodule.ta.indicator;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;
import com.tamodule.res.TAResources.IndicatorStringRes;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;

public class OBBSAmountIndicator extends SymmetryIndicatorRenderer {
    protected final String strNetBuySell = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_OBBSAmount_NetBuySell);
    protected final String strGrandTotal = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_OBBSAmount_GrandTotal);

    /**
     * Unit shared between formatValue calls; null until the first call.
     */
    protected VolumeUnit mCurrentVolumeFactor;

    public OBBSAmountIndicator(ChartSettings setting) {
        super(setting);
    }

    @Override
    public void initLineColors() {
        if (mPriceGridFormatter == null) {
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
        }
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int position) {
        IndicatorType mid = IndicatorType.fromMid(mTA.getModelId());
        // Seeding on the first call, for any position, gives later positions a unit even before
        // position 0 has been formatted.
        if (mCurrentVolumeFactor == null) {
            Pair2<Pair2<String, String>, VolumeUnit> tuple = VolumeFormatter.formatVolumeValue(mid, value, mSymbolInfo.getMarketInfo().getType(), mSymbolInfo.getPriceInfo().getPrecision(), null);
            mCurrentVolumeFactor = tuple.second;
        }
        // Position 0 picks a fresh unit on every call by passing null, and the chosen unit is
        // stored for the other positions.
        if (position == 0) {
            Pair2<Pair2<String, String>, VolumeUnit> tuple = VolumeFormatter.formatVolumeValue(mid, value, mSymbolInfo.getMarketInfo().getType(), mSymbolInfo.getPriceInfo().getPrecision(), null);
            mCurrentVolumeFactor = tuple.second;
            return tuple.first;
        } else if (mCurrentVolumeFactor != null) {
            // later series reuse the unit chosen for the first series
            return VolumeFormatter.formatVolumeValue(mid, value, mSymbolInfo.getMarketInfo().getType(), mSymbolInfo.getPriceInfo().getPrecision(), mCurrentVolumeFactor).first;
        }
        // Reached only when no unit could be chosen, so the value shows as empty text.
        return Pair2.of("", "");
    }

    @Override
    public String getIndicatorName(int position) {

        String strIncomeSource = EmptyString;

        if(position == 0)
        {
            // The trailing space separates the label from the value.
            strIncomeSource = String.format("%s ", strNetBuySell);
        }
        else if(position == 1)
        {
            strIncomeSource = String.format("%s ", strGrandTotal);
        }

        return strIncomeSource;
    }

    @Override
    protected BaseIndicatorRenderer.DrawMode getDrawMode(int positionIdx) {
        if (positionIdx == 0)
            return BaseIndicatorRenderer.DrawMode.bar;
        else if (positionIdx == 1)
            return BaseIndicatorRenderer.DrawMode.line;

        // Indices other than 0 and 1 are not drawn.
        return BaseIndicatorRenderer.DrawMode.none;
    }

    @Override
    protected IndicatorSeries getPricePosition() {
        return mPricePosition;
    }
}
