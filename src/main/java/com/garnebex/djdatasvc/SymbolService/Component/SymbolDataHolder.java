/*
 * Wraps one symbol's loaded data with its database type id and data key, presenting them through
 * the Quotable interface.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.Quotable;

import java.io.Closeable;
import java.io.IOException;

public class SymbolDataHolder
        implements Quotable, Closeable {

    public SymbolDataHolder(String id, MarketType symbolType, int type, String dataKey) {
        mSymbolID = id;
        mST = symbolType;
        mDBID = type;
        mDBDataKey = dataKey;
    }

    public void setData(Object data) {
        mData = data;
    }

    String mSymbolID;
    MarketType mST;
    Object mData;
    int mDBID;
    String mDBDataKey;

    @Override
    public boolean isEnabled() {
        return mData != null;
    }

    /**
     * getType reports the constructor's int type argument, not symbolType, and getLabel reports
     * the dataKey.
     */
    @Override
    public int getType() {
        return mDBID;
    }

    @Override
    public Object getData() {
        return mData;
    }

    @Override
    public String getLabel() {
        return mDBDataKey;
    }

    @Override
    public void close() throws IOException {
        if (mData != null) {
            mData = null;
        }
    }
}
