/*
 * Chooses which intraday chart drawers are offered for a chart size and which starts selected.
 * Gson fills the drawer list, size mappings, volume exclusions and drawing style; rebuildMaps()
 * must then run to build the indexes read by getDrawers, getDrawerIndex and
 * getDefaultReplaceDrawer. A size without its own mapping uses the mapping with no st, keyed by
 * the empty string.
 */
package com.garnebex.djcore.data.uiconfig;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XIntradayChartDrawerConfig
{
    @SerializedName("chartDrawer")
    @Since(1)
    private ArrayList<ChartDrawer> mChartDrawer = new ArrayList<>();

    private transient SparseArray<ChartDrawer> mIdCharDrawerMap = new SparseArray<>();

    @SerializedName("drawerMapping")
    @Since(1)
    private ArrayList<DrawerMapping> mDrawerMappingList = new ArrayList<>();

    private transient HashMap<String, int[]> mStDrawerIdMap = new HashMap<>();
    /**
     * Holds each mapping's drawer field as its preselected id; an int omitted in JSON reads as 0.
     */
    private transient HashMap<String, Integer> mStDefaultDrawerIdMap = new HashMap<>();

    @SerializedName("unSupportVolume")
    @Since(1)
    private ArrayList<UnSupportVolume> mUnSupportVolumeList = new ArrayList<>();

    @SerializedName("drawingStyle")
    @Since(1)
    private ArrayList<DrawingStyle> mDrawingStyles = new ArrayList<>();

    @SerializedName("currentDrawingStyle")
    @Since(1)
    private int mCurrentDrawingStyle;

    /**
     * Fixed to the IntradayAutoMinRange id and never read from JSON.
     */
    private transient int mDefaultReplaceDrawerMode = ChartDrawer.IntradayAutoMinRange;

    /**
     * Run once after deserialization; the maps are put into without clearing, and a later mapping
     * with the same key overwrites an earlier one.
     */
    public void rebuildMaps()
    {
        buildIdDrawerMap();
        buildDrawerIdMap();
        buildDefaultDrawerIdMap();
    }

    private void buildIdDrawerMap()
    {
        for (ChartDrawer drawer : mChartDrawer)
            mIdCharDrawerMap.put(drawer.id, drawer);
    }

    private void buildDrawerIdMap()
    {
        for (DrawerMapping drawerMapping : mDrawerMappingList)
        {
            String key = drawerMapping.getKey();
            int[] drawerArray;

            // drawerArray takes precedence; otherwise the single drawer id becomes a one-element
            // list.
            if (drawerMapping.drawerArray != null)
                drawerArray = drawerMapping.drawerArray;
            else
            {
                drawerArray = new int[1];
                drawerArray[0] = drawerMapping.drawer;
            }

            mStDrawerIdMap.put(key, drawerArray);
        }
    }

    private void buildDefaultDrawerIdMap()
    {
        for (DrawerMapping dm : mDrawerMappingList)
        {
            String key = dm.getKey();
            mStDefaultDrawerIdMap.put(key, dm.drawer);
        }
    }

    /**
     * Null when no drawer has that id or before rebuildMaps runs.
     */
    public ChartDrawer getDefaultReplaceDrawer()
    {
        return mIdCharDrawerMap.get(mDefaultReplaceDrawerMode);
    }

    /**
     * Returns where the default id sits in the drawer list, or 0 if absent: drawerArray [2,3,4]
     * with drawer 3 gives 1. The resolved key, including the empty-key fallback, must have a
     * mapping.
     */
    public int getDrawerIndex(int pChartSize)
    {
        String key = getDrawerKey(pChartSize);
        int[] drawerIds = mStDrawerIdMap.get(key);
        int defaultId = mStDefaultDrawerIdMap.get(key);

        int index = 0;
        for (int i = 0; i < drawerIds.length; i++)
        {
            int id = drawerIds[i];
            if (id == defaultId)
            {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Keeps the mapping's id order; an id with no ChartDrawer adds a null entry.
     */
    public List<ChartDrawer> getDrawers(int pChartSize)
    {
        String key = getDrawerKey(pChartSize);
        int[] drawerIds = mStDrawerIdMap.get(key);
        if (drawerIds == null)
            drawerIds = mStDrawerIdMap.get("");

        List<ChartDrawer> drawers = new ArrayList<>();
        for (int i = 0; i < drawerIds.length; i++)
        {
            drawers.add(mIdCharDrawerMap.get(drawerIds[i]));
        }

        return drawers;
    }

    /**
     * An empty unSupportVolume list means every size supports volume.
     */
    public boolean isVolumeSupported(int pChartSize)
    {
        for (UnSupportVolume unsupportedVolume : mUnSupportVolumeList)
        {
            if (unsupportedVolume.st == pChartSize)
                return false; // 如果有在unsupport list中出現, 則不支援volume
        }

        return true;
    }

    public int getCurrentDrawingStyle()
    {
        return mCurrentDrawingStyle;
    }

    // private methods
    private String getDrawerKey(int pChartSize)
    {
        String key;

        // Size 3 yields "3" only if some mapping has st exactly "3"; "03" would not match, and the
        // empty-key fallback is used.
        if (mStDrawerIdMap.containsKey(String.valueOf(pChartSize)))
            key = new String("" + pChartSize);
        else
            key = "";

        return key;
    }

    // private inner class
    private static class DrawerMapping
    {
        @Since(1)
        public String st;

        @Since(1)
        public int drawer;

        @Since(1)
        public int[] drawerArray;

        /**
         * A missing st maps to the empty key, making this entry the fallback for unmapped sizes.
         */
        public String getKey()
        {
            return st == null ? "" : st;
        }
    }

    private static class UnSupportVolume
    {
        @Since(1)
        public int st;
    }

    private static class DrawingStyle
    {
        @Since(1)
        public String value;
    }
}
