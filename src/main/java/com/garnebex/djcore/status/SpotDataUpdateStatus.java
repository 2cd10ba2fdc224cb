/*
 * Mutable holder describing a spot data update: target service URI, row count, whether attributes
 * changed, and which row indices changed.
 */
package com.garnebex.djcore.status;

public class SpotDataUpdateStatus {

    public String svcUri;
    public int rowCount;
    public boolean updateAttribute;
    public int[] updateRowIndices;
    public boolean m_hasData = false;

    public SpotDataUpdateStatus()
    {
        // Starts as an empty array so callers can iterate without a null check.
        updateRowIndices = new int[0];
    }

    @Override
    public String toString() {
        return String.format("<SpotDataUpdateStatus: rowcount=[%d] attr=[%s]>", rowCount, updateAttribute);
    }
}
