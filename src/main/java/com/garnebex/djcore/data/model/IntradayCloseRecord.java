package com.garnebex.djcore.data.model;

import java.io.IOException;

import com.garnebex.djcore.util.DataInputWrapper;

public class IntradayCloseRecord extends QuoteRecord  {
    /**
     * Read order is date, time, close. An IOException is rethrown unchecked.
     */
    public IntradayCloseRecord(DataInputWrapper mDin) {
        super();
        try {
            date = mDin.readLong();
            time = mDin.readLong();
            close = mDin.readDouble();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getTimestamp() {
        // Four digits are reserved for HHmm: date 123 and time 1430 give 1231430.
        return date * 10000L + time;
    }

    // Data
    public long time; // "HHmm"
}
