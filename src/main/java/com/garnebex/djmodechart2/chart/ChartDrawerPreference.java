/*
 * Static helpers that store and read a chart drawer id for each type in the shared AppPreferences
 * object from AppObjectStore, logging each call when the app is debuggable.
 */
package com.garnebex.djmodechart2.chart;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartDrawerPreference
{

    private final static Logger logger = LoggerFactory.getLogger(ChartDrawerPreference.class);

    public static void saveChartDrawerId(int type, int mid)
    {
        ((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).setChartDrawerId(type, mid);
        if (AppDebug.isDebuggable()) logger.debug("saveChartDrawerId, st = " + type + ", chartDrawerId = " + mid);
    }

    public static int getChartDrawerId(int type)
    {
        // The id comes straight from AppPreferences; the debug line does not affect what is
        // returned.
        int value = ((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).getChartDrawerId(type);
        if (AppDebug.isDebuggable()) logger.debug("getChartDrawerId, st = " + type + ", chartDrawerId = " + value);
        return value;
    }
}
