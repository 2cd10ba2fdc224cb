package com.garnebex.djcore.data.model;

/**
 * A quotable entry exposes an enabled flag, a type code, a label and an untyped data payload.
 */
public interface Quotable {
    boolean isEnabled();
    int getType();
    Object getData();
    String getLabel();
} // end of Quotable interface
