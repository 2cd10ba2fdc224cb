/*
 * Static map, shared by the whole process, from a KeyedItem's key string to any object.
 * loadConfigData builds the UIConfig object from four config streams and stores it under
 * DataTableType.UIConfig, whose key is "uiconfig".
 */
package com.garnebex.djcore.data;

import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.version.KeyedItem;

import java.io.InputStream;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppObjectStore
{

    private final static Logger logger = LoggerFactory.getLogger(AppObjectStore.class);

    protected static HashMap<String, Object> mMapAppObj = new HashMap<String, Object>();

    public static void put(KeyedItem id, Object object)
    {
        // Entries are keyed by getKey, so two different KeyedItem types that return equal keys
        // share one slot, and the later put replaces the earlier value.
        mMapAppObj.put(id.getKey(), object);
    }

    public static Object get(KeyedItem id)
    {
        return mMapAppObj.get(id.getKey());
    }

    public static void loadConfigData(InputStream isUIConfig, InputStream isTAConfig,
                                      InputStream isChartConfig, InputStream inChartOddConfig) throws Exception
    {
        if (isUIConfig == null)
            throw new Exception("loadUIConfigData return null");
        if (isTAConfig == null)
            throw new Exception("loadTAConfigData return null");
        if (isChartConfig == null)
            throw new Exception("loadChartConfigData return null");
        if (inChartOddConfig == null)
            throw new Exception("loadChartOddConfigData return null");

        // All four streams are checked before any parsing starts; this method itself does not
        // close them.
        put(DataTableType.UIConfig, UIConfig.load(isUIConfig, isTAConfig, isChartConfig, inChartOddConfig));
    }

}
