/*
 * Foreign ownership panel that only constructs ForeignOwnershipIndicator with the given settings,
 * adding no behaviour.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;

public class ForeignOwnershipSimple extends ForeignOwnershipIndicator {

    public ForeignOwnershipSimple(ChartSettings chartSettings) {
        super(chartSettings);
    }

}
