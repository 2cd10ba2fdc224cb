package com.garnebex.djcore.data.model;

import java.util.Collection;

/**
 * Price-volume histogram of a symbol.
 */
public interface PvhData
{
    Collection<PvhItem> getPvhValues();
    int getServerCount();
    int getScalingFactor();
    int getTDate();

    /*
     * The same calls under the names the modes use.
     */
    default Collection<PvhItem> getItems() { return getPvhValues(); }
    default Collection<PvhItem> getList() { return getPvhValues(); }
    default int getVolumeFactor() { return getScalingFactor(); }
}
