package com.garnebex.djcore.data.model;

/**
 * Result of a sort or filter of symbols by a quote field.
 */
public interface QuoteFilter
{
    boolean isValid();
    int getFieldID();
    FieldValue getSortOrder();
    String getResultString();
}
