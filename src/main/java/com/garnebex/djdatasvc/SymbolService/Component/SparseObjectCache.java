/*
 * An Android SparseArray of Objects keyed by int that serves QuoteData lookups and empties itself
 * on close.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import android.util.SparseArray;

import com.garnebex.djcore.data.model.QuoteData;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparseObjectCache extends SparseArray<Object> implements QuoteData, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(SparseObjectCache.class);

    public SparseObjectCache(final int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public Object getValue(int index) {
        // The index is used as a key, not a position, so a key that was never put returns null.
        return this.get(index);
    }

    @Override
    public void close() throws IOException {
        this.clear();
    }
}
