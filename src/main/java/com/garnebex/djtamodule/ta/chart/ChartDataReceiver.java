package com.garnebex.djtamodule.ta.chart;

import app.chart.data.model.ChartData;

/**
 * Receives a new chart data set whenever it changes.
 */
public interface ChartDataReceiver {
    void onDataChanged( ChartData mHistData );
}
