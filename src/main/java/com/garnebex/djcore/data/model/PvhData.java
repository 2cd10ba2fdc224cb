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
}
