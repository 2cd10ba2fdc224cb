package com.garnebex.djcore.data.model;

/**
 * Quote values keyed by field id.
 */
public interface QuoteData
{
    Object getValue(int index);

    /** The value of a field, by field id. */
    default Object getField(int fieldID) { return getValue(fieldID); }
}
