/*
 * Holds the outcome of a field sort request: the field id and sort order fixed at construction,
 * plus a result list and text that setResults installs later. isValid stays false until setResults
 * is called, so a caller can tell a pending request from a finished one. close empties the list
 * and drops both results.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.QuoteFilter;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldSortResult implements QuoteFilter, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(FieldSortResult.class);
    int mFieldID;
    FieldValue mSortOrder;
    boolean isValid = false;
    ArrayList<String> mResultList = new ArrayList<>();
    StringBuffer mResultString = new StringBuffer();

    public FieldSortResult(int fieldID, FieldValue sortOrder) {
        this.mFieldID = fieldID;
        this.mSortOrder = sortOrder;
    }

    /**
     * Keeps the given list and buffer objects themselves rather than copies, and marks the result
     * valid; null arguments are stored as given.
     */
    public void setResults(ArrayList<String> list, StringBuffer sb) {
        this.mResultList = list;
        this.mResultString = sb;
        isValid = true;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public int getFieldID() {
        return mFieldID;
    }

    @Override
    public FieldValue getSortOrder() {
        return this.mSortOrder;
    }

    @Override
    public String getResultString() {
        return this.mResultString.toString();
    }
    @Override
    public void close() throws IOException {
        if( mResultList != null) {
            mResultList.clear();
            mResultList = null;
        }
        mResultString = null;
    }
}
