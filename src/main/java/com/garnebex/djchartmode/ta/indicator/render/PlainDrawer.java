/*
 * Builds a chart indicator that keeps ForeignOwnershipIndicator's behaviour unchanged, passing the
 * settings straight to it.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;

public class PlainDrawer extends ForeignOwnershipIndicator
{
    public PlainDrawer(ChartSettings settings)
    {
        super(settings);
    }
}
