/*
 * Exposes a PvhState, attached through setPvhItem, through the PvhData interface, and returns
 * neutral defaults while no state is attached or after close has dropped it.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.PvhItem;
import com.garnebex.djdatasvc.SymbolService.cache.PvhState;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvhQuoteData extends SymbolBase implements PvhData, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(PvhQuoteData.class);
    public void setPvhItem(PvhState pvhItem) {
        mPvhItem = pvhItem;
    }

    protected PvhState mPvhItem;

    /**
     * Returns a fresh empty list when there is no state or its map is null; otherwise returns the
     * map's values collection itself.
     */
    @Override
    public Collection<PvhItem> getPvhValues() {
        if(mPvhItem == null || mPvhItem.mPvhMap == null)
            return new LinkedList<PvhItem>();
        return mPvhItem.mPvhMap.values();
    }

    @Override
    public int getServerCount() {
        return (mPvhItem == null) ? 0 : mPvhItem.mServerCount;
    }

    /**
     * Defaults to 1 rather than 0 when no state is attached, unlike the other getters.
     */
    @Override
    public int getScalingFactor() {
        return (mPvhItem == null) ? 1 : mPvhItem.mScalingFactor;
    }

    @Override
    public int getTDate() {
        return (mPvhItem == null) ? 0 : mPvhItem.mTDate;
    }

    @Override
    public void close() throws IOException {
        mPvhItem = null;
    }
}
