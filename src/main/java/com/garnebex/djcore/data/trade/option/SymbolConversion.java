/*
 * Result record of one symbol conversion as passed to ConversionListener: its type, its source and
 * result symbol lists, and an optional error. The fields are public and mutable, and whoever
 * builds the object fills them.
 */
package com.garnebex.djcore.data.trade.option;

import com.garnebex.djcore.event.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class SymbolConversion {

    public static enum ConversionType {
        FUTURE_NONE,
        FUTURE_MAKE,
        FUTURE_SPLIT
    }

    public SymbolConversion() {
    }

    /**
     * Null means no error; hasError tests only this field.
     */
    public ErrorInfo mErrorMessage = null;
    public ConversionType mType = ConversionType.FUTURE_NONE;
    public List<String> mSourceSymbolID = new ArrayList<String>();
    public List<String> mResultSymbolID = new ArrayList<String>();

    /**
     * Needs at least one source symbol, because get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    public boolean matchesFirstSource(String sourceSymbolID_) {
        return mSourceSymbolID.get(0).equals(sourceSymbolID_);
    }

    /**
     * True only when there are exactly two sources in the given order: for sources [A, B], (A, B)
     * gives true and (B, A) gives false.
     */
    public boolean matchesSourcePair(String symbolA_, String symbolB_) {
        if (mSourceSymbolID.size() == 2) {
            if (mSourceSymbolID.get(0).equals(symbolA_) &&
                    mSourceSymbolID.get(1).equals(symbolB_)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasError() {
        return (mErrorMessage != null);
    }

    /**
     * Unlike matchesFirstSource, this returns an empty string for an empty list instead of
     * throwing.
     */
    public String getFirstSourceSymbol() {
        if (mSourceSymbolID.size() > 0) {
            return mSourceSymbolID.get(0);
        }
        return "";
    }

    @Override
    public String toString() {
        StringBuilder b_ = new StringBuilder();
        b_.append("Type = " + mType.name());
        b_.append("SourceSymbolID = ");
        for (String s_ : mSourceSymbolID) {
            b_.append(s_ + " ");
        }
        b_.append("ResultSymbolID = ");
        for (String s_ : mResultSymbolID) {
            b_.append(s_ + " ");
        }
        return b_.toString();
    }
}
