/*
 * Uses the standard price grid but returns an empty legend for every line, and relabels the grid
 * through normalizeGridPrices once it has been computed.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;

/**
 * 不顯示標籤文字的指標
 */

public class EmptyPriceDrawer extends PriceGridDrawer
{
    public EmptyPriceDrawer(ChartSettings settings)
    {
        super(settings);
    }

    /**
     * 取得空文字
     * @param line 第幾個字串
     */
    @Override
    public String formatLabel(int line)
    {
        return EmptyString;
    }

    /**
     * 計算格線價格
     */
    @Override
    public void onRelease()
    {
        // Order matters: normalization reads the grid that super.onRelease has just built.
        super.onRelease();
        normalizeGridPrices();
    }
}
