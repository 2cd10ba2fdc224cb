/*
 * Receives each ChartData update passed to onDataUpdate.
 */
package com.garnebex.djchartmode.ta.chart;

import app.chart.render.task.ChartData;

public interface ChartDataListener {
    void onDataUpdate(ChartData data);
}
