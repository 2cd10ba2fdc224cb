/*
 * Keeps the ordered symbol IDs of a search result, a map of display details per ID, and a cache of
 * symbol keys taken from the DataManager, and answers lookups by position or by ID. Position
 * lookups go through getSymbolIdAt, which maps any out-of-range position to an empty ID so the
 * ID-based lookups return null instead of throwing. Keys enter the cache only through
 * fetchSymbolKey, and clearAll hands each of them back to the service. mActiveStart and mActiveEnd
 * are set from outside and mark the rows that isProgressBarNeeded checks.
 */
package com.garnebex.djcoreview.search.symbol;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class SymbolDataEntry {
    private static final Logger logger = LoggerFactory.getLogger(SymbolDataEntry.class);
    /**
     * Visible-window bounds assigned by callers; clearAll resets both to -1, and isInActiveRange
     * treats both ends as inclusive.
     */
    public int mActiveStart;
    public int mActiveEnd;

    private List<String> mSymbolIDs = new ArrayList<String>();
    private Map<String, SymbolKey> mSymbolKeyMap = new HashMap<String, SymbolKey>();
    private DataManager mSymbolSvc;
    private Map<String, SymbolDetail> mSymbolSearchItemMap = new HashMap<String, SymbolDetail>();
    public Boolean IsNeedVerifyTrade = false;

    public SymbolDataEntry(DataManager svc) {
        mSymbolSvc = svc;
    }

    /**
     * Stores the caller's list itself, not a copy, so clearAll and getSymbolIDs act on that same
     * list.
     */
    public void setSymbolIDs(List<String> symbolIDs) {
        mSymbolIDs = symbolIDs;
    }

    public void setSymbolSearchItemMap(Map<String, SymbolDetail> map) {
        if (map == null) {
            return;
        }

        // A copy is kept, so later putSearchItem and removeSearchItem calls do not change the
        // caller's map; a null map leaves the current one in place.
        mSymbolSearchItemMap = new HashMap<String, SymbolDetail>(map);
    }

    public SymbolDetail getSearchItemAt(int position) {
        String symbolId = getSymbolIdAt(position);

        if (mSymbolSearchItemMap != null && mSymbolSearchItemMap.containsKey(symbolId)) {
            return mSymbolSearchItemMap.get(symbolId);
        }

        return null;
    }

    public SymbolDetail getSearchItem(String symbolId) {
        if (mSymbolSearchItemMap != null && mSymbolSearchItemMap.containsKey(symbolId)) {
            return mSymbolSearchItemMap.get(symbolId);
        }

        return null;
    }

    public int getSymbolCount() {
        return mSymbolIDs.size();
    }

    public SymbolKey getSymbolKey(String symbolId) {
        // Reads only the cache; a key that has not been created through fetchSymbolKey gives null
        // here.
        if (!DjHelper.isNullOrEmpty(symbolId)) {
            return mSymbolKeyMap.get(symbolId);
        }

        return null;
    }

    public SymbolKey getSymbolKeyAt(int position) {
        String symbolId = getSymbolIdAt(position);

        return getSymbolKey(symbolId);
    }

    public String getSymbolIdAt(int position) {
        if (position < 0 || position >= getSymbolCount()) {
            return "";
        }

        return mSymbolIDs.get(position);
    }

    /**
     * Two different "not found" results: List.indexOf gives -1 for an unknown ID, while a null or
     * empty ID gives Omits.OmitInt.
     */
    public int indexOfSymbol(String symbolId) {
        if (!DjHelper.isNullOrEmpty(symbolId)) {
            return mSymbolIDs.indexOf(symbolId);
        }

        return Omits.OmitInt;
    }

    public StockDetail getSymbolRelatedInfo(String symbolId) {
        if (!DjHelper.isNullOrEmpty(symbolId)) {
            SymbolKey key = getSymbolKey(symbolId);
            if (key != null) {
                return key.getStockDetail();
            }
        }

        return null;
    }

    public StockDetail getSymbolRelatedInfoAt(int position) {
        return getSymbolRelatedInfo(getSymbolIdAt(position));
    }

    public void putSearchItem(String symbolId, SymbolDetail searchItem) {
        mSymbolSearchItemMap.put(symbolId, searchItem);
    }

    public void removeSearchItem(String symbolId) {
        if (mSymbolSearchItemMap.containsKey(symbolId)) {
            mSymbolSearchItemMap.remove(symbolId);
        }
    }

    /**
     * Returns true when an item in the active range has no search item or no trade ID yet.
     */
    public boolean isProgressBarNeeded() {
        int SHOW_MAX_ITEM_COUNT = 15;
        // Checks at most 15 rows from mActiveStart, and stops early at mActiveEnd, which is
        // exclusive here. Example: 20 IDs with a range of 3 to 10 gives quantity 15, and stop is
        // min(18, 10) = 10, so rows 3 to 9 are checked.
        int quantity = getSymbolCount() < SHOW_MAX_ITEM_COUNT ? getSymbolCount() : SHOW_MAX_ITEM_COUNT;
        if (quantity == 0) {
            return false;
        }

        int start = mActiveStart;
        int stop = start + quantity <= mActiveEnd ? start + quantity : mActiveEnd;

        // The list is indexed directly, so whenever start < stop, start must be at least 0 and
        // stop at most the list size.
        for (int i = start; i < stop; ++i) {
            String symbolId = mSymbolIDs.get(i);

            if (mSymbolSearchItemMap.containsKey(symbolId)) {
                String tradeID = mSymbolSearchItemMap.get(symbolId).tradeID;
                if (DjHelper.isNullOrEmpty(tradeID)) {
                    logger.debug("isShowProgressBarForOverSea, tradeID==null, symbolID:({})", symbolId);
                } else {
                    continue;
                }
            } else {
                logger.debug("isShowProgressBarForOverSea, !mSymbolSearchItemMap.containsKey(symbolID), symbolID:({})", symbolId);
            }
            // Reached when the ID has no search item, or has one with an empty tradeID; rows with
            // a tradeID continue the loop.
            return true;
        }

        return false;
    }

    public SymbolKey fetchSymbolKey(String symbolId) {
        if (DjHelper.isNullOrEmpty(symbolId)) {
            return null;
        }

        // The key is fetched only when no key is stored for the ID yet; the stored key is returned.
        SymbolKey key = mSymbolKeyMap.get(symbolId);
        if (key == null) {
            key = mSymbolSvc.createSymbolKey(symbolId);
            mSymbolKeyMap.put(symbolId, key);
        }

        return key;
    }

    public StockDetail fetchSymbolRelatedInfo(String symbolId) {
        // Creates a key through the service on every call without adding it to mSymbolKeyMap, so
        // releaseSymbolKeys never sees it.
        SymbolKey key = mSymbolSvc.createSymbolKey(symbolId);
        return key.getStockDetail();
    }

    public void clearAll() {
        mSymbolIDs.clear();
        mSymbolSearchItemMap.clear();
        // Keys must be returned to the service before the map is cleared, or the cached keys would
        // be dropped without release.
        releaseSymbolKeys();

        mActiveStart = -1;
        mActiveEnd = -1;
    }

    private void releaseSymbolKeys() {
        Set<String> keys = mSymbolKeyMap.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String symbolId = it.next();
            mSymbolSvc.releaseSymbolKey(mSymbolKeyMap.get(symbolId));
        }

        // Cleared only after the loop, because removing entries while iterating the key set would
        // throw ConcurrentModificationException.
        mSymbolKeyMap.clear();
    }

    public boolean isInActiveRange(int position) {
        return position >= mActiveStart && position <= mActiveEnd;
    }

    public List<String> getSymbolIDs() {
        return mSymbolIDs;
    }
}
