package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.DataInputWrapper;

import java.io.IOException;

public class OhlcvBar extends QuoteRecord {
    public long segDate;
    public long time;
    public double open;
    public double high;
    public double low;
    public double volume;

    /**
     * Reads follow the stream layout date, segDate, time, open, high, low, close, volume. A failed
     * read is rethrown unchecked.
     */
    public OhlcvBar(DataInputWrapper in) {
        try {
            this.date = in.readLong();
            this.segDate = in.readLong();

            this.time = in.readLong();
            this.open = in.readDouble();
            this.high = in.readDouble();
            this.low = in.readDouble();
            this.close = in.readDouble();
            this.volume = in.readDouble();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same key as ClosePoint, so a bar with segDate 2 and time 1330 gives 21330. A time of 10000
     * or more would overlap the next segDate.
     */
    @Override
    public long getTimestamp() {
        // combines segDate and time into a single sortable key
        return segDate * 10000 + time;
    }
} // end of OhlcvBar
