/*
 * Holds one shared, eagerly created map from symbol ID to that symbol's Field array. getFields
 * never stores anything: on a miss it returns a new four-slot array with the ID as a TextField in
 * slot 0. Only putFields adds entries, and clearFields drops them all.
 */
package com.garnebex.djmodestockstrategy.common;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the Field arrays of each symbol in memory
 */
public class FieldCache {

    private static FieldCache sInstance = new FieldCache();

    protected Map<String, Field[]> mCacheFieldSymbol = new HashMap<>();

    private FieldCache() {}

    public static FieldCache getInstance() {
        return sInstance;
    }

    public Field[] getFields(String symbolId) {
        Field[] quoteFields = mCacheFieldSymbol.get(symbolId);
        // A miss returns the fallback array, but a second call builds a new one, so callers must
        // putFields to keep it.
        if (quoteFields ==  null) {
            quoteFields = new Field[4];
            quoteFields[0] = new TextField(symbolId);
        }
        return quoteFields;
    }

    public void putFields(String symbolId, Field[] quoteFields) {
        mCacheFieldSymbol.put(symbolId, quoteFields);
    }

    public void clearFields() {
        mCacheFieldSymbol.clear();
    }
}
