package com.garnebex.djcore.data.model;

/**
 * Rows of one technical indicator of a symbol, as the quote service keeps them.
 */
public interface TechIndicator
{
    long getAckDate();
    int getItemCount();
    DataPoint getItem(int index);
    boolean hasItems();
}
