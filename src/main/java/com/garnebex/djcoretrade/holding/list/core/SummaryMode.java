/*
 * Two display modes, Sum and Detail, which getVersionCode turns into the codes 0 and 1.
 */
package com.garnebex.djcoretrade.holding.list.core;

import com.garnebex.djcore.version.VersionedItem;

public enum SummaryMode implements VersionedItem {
    Sum(0),
    Detail(1);

    private int m_valueSum;
    SummaryMode(int valueSum)
    {
        m_valueSum = valueSum;
    }

    @Override
    public int getVersionCode() {
        return m_valueSum;
    }

    /**
     * Maps a code back to a mode; any code other than 0 or 1, for example 7, falls back to Sum.
     */
    public static SummaryMode fromValue(int valueSum)
    {
        switch (valueSum)
        {
            case 0:
                return Sum;
            case 1:
                return Detail;
        }

        return Sum;
    }
}
