/*
 * Describes one chart drawer by id and name as read by Gson; the constants are drawer ids, and
 * XIntradayChartDrawerConfig uses IntradayAutoMinRange as its default replacement.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.Since;

public class ChartDrawer
{
    public static final int IntradayUpDownLimit = 1;
    public static final int IntradayAuto = 2;
    public static final int IntradayAvg = 3;
    public static final int IntradayAutoMinRange = 4;

    @Since(1)
    public int id;

    @Since(1)
    public String name;
}
