/*
 * Base quote record holding a date and a close; subclasses fill these from a stream and may
 * override getTimestamp.
 */
package com.garnebex.djcore.data.model;

public class QuoteRecord {
    public long getTimestamp() {
        return date;
    }
    public double close;
    public long date;
}
