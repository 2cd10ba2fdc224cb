/*
 * Renders a ChartParam's enable flag as the text enable=1 or enable=0.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param;

public class ChartParamFormatter {

    public static String format(ChartParam param) {
        return "enable=" + (param.isEnable() ? "1" : "0");
    }
}
