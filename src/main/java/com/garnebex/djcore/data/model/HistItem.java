package com.garnebex.djcore.data.model;

import java.io.IOException;

import com.garnebex.djcore.util.DataInputWrapper;

public class HistItem extends QuoteRecord {
    /**
     * Fields are read in stream order: date, open, high, low, close, volume. An IOException is
     * rethrown wrapped in a RuntimeException.
     */
    public HistItem(DataInputWrapper mDin) {
        super();
        try {
            date = mDin.readLong();
            open = mDin.readDouble();
            high = mDin.readDouble();
            low = mDin.readDouble();
        close = mDin.readDouble();
            volume = mDin.readDouble();
        } catch (IOException e) {
            throw new RuntimeException("Failed to read history record", e);
        }
    }

    @Override
    public long getTimestamp() {
        return date;
    }

    // Data
    public double open;
    public double high;
    public double low;
    public double volume;
}
