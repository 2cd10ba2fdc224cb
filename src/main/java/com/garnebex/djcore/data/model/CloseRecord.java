package com.garnebex.djcore.data.model;

import java.io.IOException;

import com.garnebex.djcore.util.DataInputWrapper;

public class CloseRecord extends QuoteRecord {
    /**
     * Reads date, then close. An IOException is swallowed, leaving unread fields at 0.
     */
    public CloseRecord(DataInputWrapper mDin) {
        super();
        try {
            date = mDin.readLong();
            close = mDin.readDouble();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getTimestamp() {
        return date;
    }

}
