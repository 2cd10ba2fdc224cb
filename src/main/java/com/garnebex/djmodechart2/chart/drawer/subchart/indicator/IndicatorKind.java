/*
 * Classifies an indicator mid as unset, data-based or index-based.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator;

public enum IndicatorKind {
    None,
    Data,
    Index,
}
