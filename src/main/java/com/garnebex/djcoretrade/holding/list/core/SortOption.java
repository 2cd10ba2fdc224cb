/*
 * Sort setting made of a field id and a direction, compared by value so that queries holding equal
 * settings compare equal.
 */
package com.garnebex.djcoretrade.holding.list.core;

import com.garnebex.djcore.version.VersionedItem;

public class SortOption {
    /**
     * None, Asc and Desc map to codes 0, 1 and 2 through getVersionCode.
     */
    public enum SortDirection implements VersionedItem {
        None(0),
        Asc(1),
        Desc(2),
        ;


        private int m_value;
        SortDirection(int value)
        {
            m_value = value;
        }

        @Override
        public int getVersionCode() {
            return m_value;
        }
    }

    public int mFID;
    public SortDirection mDirection;

    public SortOption()
    {
        mFID = 0;
        mDirection = SortDirection.None;
    }

    /**
     * Copies both fields; a null pvSource throws NullPointerException.
     */
    public SortOption(SortOption pvSource)
    {
        mFID = pvSource.mFID;
        mDirection = pvSource.mDirection;
    }

    @Override
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof SortOption))
            return false;

        SortOption pvOpt = (SortOption)o;
        return (mFID == pvOpt.mFID && mDirection == pvOpt.mDirection);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, and a null direction hashes as 0, so field 5 with a null direction
        // gives 31 * 5 = 155.
        return 31 * mFID + (mDirection == null ? 0 : mDirection.hashCode());
    }
}
