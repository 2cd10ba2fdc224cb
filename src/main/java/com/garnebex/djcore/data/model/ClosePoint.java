package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.DataInputWrapper;

import java.io.IOException;

public class ClosePoint extends QuoteRecord {
    public long segDate;
    public long time;

    /**
     * Fields are read in stream order date, segDate, time, close, so reordering these reads
     * misaligns every later value. An IOException is rethrown unchecked.
     */
    public ClosePoint(DataInputWrapper in) {
        try {
            this.date = in.readLong();
            this.segDate = in.readLong();
            this.time = in.readLong();
            this.close = in.readDouble();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The key is segDate * 10000 + time, e.g. 3 * 10000 + 930 = 30930, so it sorts correctly only
     * while time stays below 10000.
     */
    @Override
    public long getTimestamp() {
        // combines segDate and time into a single sortable key
        return segDate * 10000 + time;
    }
} // end of ClosePoint
