/*
 * Decodes one intraday bar (open, high, low, close and volume) from a sequential stream. Its
 * timestamp appends the time to the date in decimal, so bars order by date and then time.
 */
package com.garnebex.djcore.data.model;

import java.io.IOException;

import com.garnebex.djcore.util.DataInputWrapper;

public class IntradayOhlcBar extends QuoteRecord {
    public IntradayOhlcBar(DataInputWrapper mDin) {
        super();
        try {
            // Read order is date, time, open, high, low, close, volume. On IOException, no bar
            // is created.
            date = mDin.readLong();
            time = mDin.readLong();
            open = mDin.readDouble();
            high = mDin.readDouble();
            low = mDin.readDouble();
            close = mDin.readDouble();
            volume = mDin.readDouble();
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read intraday bar", e);
        }
    }

    @Override
    public long getTimestamp() {
        // Multiplying by 10000 leaves four digits for an HHmm time of at most 2359. For example,
        // time 930 adds 930 to date * 10000, so the time never carries into the date digits.
        return date * 10000L + time;
    }

    // Data
    public long time; // "HHmm"
    public double open;
    public double high;
    public double low;
    public double volume;
}
