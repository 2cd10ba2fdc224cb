/*
 * Kinds of data a TickIndicator draws on; each TickIndicator constant names one.
 */
package com.garnebex.djcore.data.model;

public enum UsedDataType {
    None,
    Tick55,
    Tick60,
    RefProduct,
    Tick62
}
