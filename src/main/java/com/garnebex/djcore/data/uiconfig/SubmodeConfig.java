/*
 * Resolves, for a market type, quote type and commodity, the ordered view types to show. Gson
 * fills the submode list and the mode mappings; rebuild() must then run to index submodes by id
 * and to expand each mapping into comma-joined keys. getSubmodes tries keys from most specific to
 * a global fallback, then turns the first matched id array into ViewType objects.
 */
package com.garnebex.djcore.data.uiconfig;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubmodeConfig
{

    @SerializedName("submodes")
    @Since(1)
    private ArrayList<ViewType> m_submodes = new ArrayList<ViewType>();

    /**
     * Not serialized and empty until rebuild() runs, so getSubmodes returns nothing before that;
     * with duplicate ids the later list entry wins.
     */
    private transient SparseArray<ViewType> m_mapIDToSubmode = new SparseArray<ViewType>();

    @SerializedName("modemapping")
    @Since(1)
    private ArrayList<ModeMapping> m_mappings = new ArrayList<ModeMapping>();

    private transient HashMap<String, int[]> m_mapSymbolTypeToSubmodeIDs = new HashMap<String, int[]>();

    /**
     * Call after Gson fills the object; each build step clears its map first, so repeated calls
     * leave no stale entries.
     */
    void rebuild()
    {
        buildSubmodeIdMap();
        buildSymbolMap();
    }

    private void buildSubmodeIdMap()
    {
        m_mapIDToSubmode.clear();

        for (ViewType viewType : m_submodes)
        {
            m_mapIDToSubmode.put(viewType.id, viewType);
        }
    }

    private void buildSymbolMap()
    {
        m_mapSymbolTypeToSubmodeIDs.clear();

        // A later mapping producing the same key replaces an earlier one, so JSON order settles
        // conflicts.
        for (ModeMapping modeMapping : m_mappings)
        {
            // A mapping without modes adds no keys, letting lookups fall through to a less
            // specific key.
            if (modeMapping.modes == null)
                continue;

            for (String key : modeMapping.getKeys())
                m_mapSymbolTypeToSubmodeIDs.put(key, modeMapping.modes);
        }
    }

    /**
     * Uses only the first key that has ids, keeping their listed order; ids without a submode are
     * dropped, and no match yields an empty list, never null.
     */
    public List<ViewType> getSubmodes(int pMarketType, int pQuoteType, int pCommodity)
    {
        int[] submodeIDs = null;
        List<String> keys = buildLookupKeys(pMarketType, pQuoteType, pCommodity);

        /*
        * Lookup the table of submode IDs to draw
        */
        for (String key : keys)
        {
            submodeIDs = m_mapSymbolTypeToSubmodeIDs.get(key);

            if (submodeIDs != null)
                break;
        }

        /*
        * Lookup each submode ID in the mapping of IDs to submode instances and return them
        */
        List<ViewType> result = new ArrayList<ViewType>();
        if (submodeIDs != null)
        {
            for (int viewID : submodeIDs)
            {
                ViewType viewType = m_mapIDToSubmode.get(viewID);

                if (viewType != null)
                    result.add(viewType);
            }
        }

        return result;
    }

    /**
     * Keys place quote type first, market type second and commodity third, most specific first:
     * market 2, quote 5, commodity 7 gives "5,2,7", "5,2,", "5,,7", "5,," and ",,". This slot
     * order must match ModeMapping.getKeys.
     */
    private static List<String> buildLookupKeys(int pMarketType, int pQuoteType, int pCommodity)
    {
        List<String> keys = new ArrayList<String>();
        String sPrefix = String.format("%d", pMarketType);
        String sExch = String.format("%d", pQuoteType);
        String sSuffix = String.format("%d", pCommodity);

        keys.add(formatKey(sExch, sPrefix, sSuffix)); // Best match
        keys.add(formatKey(sExch, sPrefix, ""));
        keys.add(formatKey(sExch, "", sSuffix));
        keys.add(formatKey(sExch, "", "")); // Default
        keys.add(formatKey("", "", "")); // Global

        return keys;
    }

    private static String formatKey(String exch, String prefix, String suffix)
    {
        return String.format("%s,%s,%s", exch, prefix, suffix);
    }

    private static class ModeMapping
    {
        @Since(1)
        public int[] exch;

        @Since(1)
        public String st;

        @Since(1)
        public String sst;

        @Since(1)
        public int[] modes;

        /**
         * Emits one key per exch value with st in the first slot and sst in the third, nulls
         * becoming empty; st "5", exch [2,3], sst null gives "5,2," and "5,3,", so the lookup
         * above misses "5,2,7" and hits "5,2,".
         */
        public List<String> getKeys()
        {
            String prefix = this.st == null ? "" : this.st;
            String suffix = this.sst == null ? "" : this.sst;

            List<String> keys = new ArrayList<String>();

            // A null exch leaves the middle slot empty, matching lookups that ignore market type.
            if (exch == null) // no exchange list means generic
            {
                keys.add(formatKey(prefix, "", suffix));
            } else
            {
                for (int exch_ : exch)
                {
                    String sExch = String.format("%d", exch_);
                    keys.add(formatKey(prefix, sExch, suffix));
                }
            }

            return keys;
        }
    }
}
