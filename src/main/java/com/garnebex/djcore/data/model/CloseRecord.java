/*
 * Decodes one record, a long date followed by a double close. The reads take bytes from the stream
 * in sequence, so swapping them would misassign the data. The timestamp is the date alone.
 */
package com.garnebex.djcore.data.model;

import java.io.IOException;

import com.garnebex.djcore.util.DataInputWrapper;

public class CloseRecord extends QuoteRecord {
    /**
     * Reads date, then close. An IOException is rethrown unchecked.
     */
    public CloseRecord(DataInputWrapper mDin) {
        super();
        try {
            date = mDin.readLong();
            close = mDin.readDouble();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getTimestamp() {
        return date;
    }

}
