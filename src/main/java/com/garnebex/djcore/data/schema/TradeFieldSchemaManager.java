/*
 * Process-wide holder that resolves the trade field schema for a TSID by layering a per-TSID patch
 * over a shared global schema. getSchemaFor builds the result once per TSID and caches it: with no
 * patch the global schema object itself is returned, otherwise a new schema gets deep copies of
 * the global fields and then the patch's definitions on top. getCurrentSchema resolves the TSID
 * last passed to setTSID.
 */
package com.garnebex.djcore.data.schema;

import com.garnebex.djcore.data.schema.field.TradeFieldSchema;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 由Trade Server Schema 載入後，作為Field 欄位使用
 *
 */
public class TradeFieldSchemaManager {
    private static final Logger logger = LoggerFactory.getLogger(TradeFieldSchemaManager.class);

    private static TradeFieldSchemaManager ourInstance = new TradeFieldSchemaManager();

    private TradeFieldSchema mGlobalTradeFieldSchema;

    HashMap<String, TradeFieldSchema> mMergedTradeFieldSchemaMap = new HashMap<String, TradeFieldSchema>();

    HashMap<String, TradeFieldSchema> mTradeFieldSchemaPatchMap = new HashMap<String, TradeFieldSchema>();

    private boolean mbInit = false;

    private String mTSID = "";

    public static TradeFieldSchemaManager getInstance() {
        return ourInstance;
    }

    public void setTSID(String tsid) {
        mTSID = tsid;
    }

    public String getTSID() {
        return mTSID;
    }

    public void setGlobalSchema(TradeFieldSchema tradeFieldSchema) {
        mGlobalTradeFieldSchema = tradeFieldSchema;
    }

    public TradeFieldSchema getCurrentSchema() {
        return getSchemaFor(mTSID);
    }

    public TradeFieldSchema getSchemaFor(String tsid) {
        TradeFieldSchema mergedTradeFieldSchema = mMergedTradeFieldSchemaMap.get(tsid);
        if (mergedTradeFieldSchema != null)
            return mergedTradeFieldSchema;

        TradeFieldSchema patchSchema = mTradeFieldSchemaPatchMap.get(tsid);
        if (patchSchema == null) {
            // Nothing here clears the cache, so the global schema and any patch must be set before
            // the first lookup of a TSID to take effect for it.
            mMergedTradeFieldSchemaMap.put(tsid, mGlobalTradeFieldSchema);
            return mGlobalTradeFieldSchema;
        }

        TradeFieldSchema newTradeFieldSchema = new TradeFieldSchema();
        if (mGlobalTradeFieldSchema != null)
            newTradeFieldSchema.mergeFrom(mGlobalTradeFieldSchema);
        newTradeFieldSchema.overlayFrom(patchSchema);

        mMergedTradeFieldSchemaMap.put(tsid, newTradeFieldSchema);
        return newTradeFieldSchema;
    }

    public void putPatchSchema(String tsid, TradeFieldSchema schema) {
        mTradeFieldSchemaPatchMap.put(tsid, schema);
    }
}
