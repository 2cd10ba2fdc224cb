/*
 * Renders two series on a symmetric scale. Position 0 is an unlabelled line. Position 1 is drawn
 * as bars labelled with the localised change text. Any other position has no draw mode and an
 * empty name.
 */
package com.garnebex.djtamodule.ta.indicator;

import com.garnebex.djcore.theme.ThemeManager;
import com.tamodule.res.TAResources.IndicatorStringRes;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;

public class ChangeIndicator extends SymmetryIndicatorRenderer {
    /**
     * Looked up once per instance, when the field is initialised during construction.
     */
    protected final String CHANGE = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_Change);

    public ChangeIndicator(ChartSettings setting) {
        super(setting);
    }

    @Override
    public void initLineColors() {
        if (mPriceGridFormatter == null) {
            // Built lazily on the first call and kept afterwards.
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
        }
    }

    @Override
    public String getIndicatorName(int position) {

        String strIndiName = EmptyString;

        // Position 0 keeps the empty label; only position 1 is named.
        if(position == 0)
        {
            strIndiName = EmptyString;
        }
        else if(position == 1)
        {
            strIndiName = CHANGE;
        }

        return strIndiName;
    }

    @Override
    protected BaseIndicatorRenderer.DrawMode getDrawMode(int positionIdx) {
        if (positionIdx == 0)
            return BaseIndicatorRenderer.DrawMode.line;
        else if (positionIdx == 1)
            return BaseIndicatorRenderer.DrawMode.bar;

        // Indices other than 0 and 1 are not drawn.
        return BaseIndicatorRenderer.DrawMode.none;
    }

    @Override
    protected IndicatorSeries getPricePosition() {
        return mPricePosition;
    }
}
