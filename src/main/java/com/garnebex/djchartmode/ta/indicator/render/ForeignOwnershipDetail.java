/*
 * Foreign ownership panel that adds nothing beyond constructing ForeignOwnershipIndicator with the
 * given settings.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;

public class ForeignOwnershipDetail extends ForeignOwnershipIndicator {

    public ForeignOwnershipDetail(ChartSettings chartSettings) {
        super(chartSettings);
    }

}
