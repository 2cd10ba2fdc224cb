package com.garnebex.djcore.data.model;

/**
 * Rows of one technical indicator of a symbol.
 */
public interface TechIndicatorProvider
{
    long getAckDate();
    int getItemCount();
    DataPoint getItem(int index);
    boolean hasItems();
}
