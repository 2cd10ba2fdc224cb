package com.garnebex.djcore.data.model;

/**
 * Quote values keyed by field id.
 */
public interface QuoteData
{
    Object getValue(int index);
}
