/*
 * Declares a single callback that passes a ChartData instance to its implementer.
 */
package com.garnebex.djtamodule.ta.chart;

import app.chart.render.task.ChartData;

public interface ChartDataReceiver {
    void onDataChanged( ChartData mHistData );
}
