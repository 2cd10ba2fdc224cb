/*
 * Maps field ids and schema string ids to their positions in a loaded field list, resolved against
 * a TradeFieldSchema; lookups return -1 when absent.
 */
package com.garnebex.djcoretrade.schema;

import android.util.SparseArray;

import com.garnebex.djcore.data.schema.field.FieldDefinition;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;

import java.util.HashMap;

public class ConfigIndexMap implements FieldIndexMap {
    private SparseArray<Integer> mMapFID2Index = new SparseArray<>();
    private HashMap<String, Integer> mMapSchema2Index = new HashMap<>();
    private int[] mFIDs = new int[0];
    private TradeFieldSchema mSchemaCfg;

    /**
     * Each index is the field's position in the given array. Ids the schema doesn't know are
     * skipped but keep their slot: {10, 99, 20} with 99 unknown maps 10 to 0 and 20 to 2. A
     * repeated id keeps its last position, and both maps are rebuilt on every call.
     */
    public void load(TradeFieldSchema schema, int[] fields) {
        mSchemaCfg = schema;
        mFIDs = new int[fields.length];
        System.arraycopy(fields, 0, mFIDs, 0, fields.length);
        mMapFID2Index.clear();
        mMapSchema2Index.clear();
        for (int i = 0; i < fields.length; i++) {
            FieldDefinition fieldDefine = schema.getField(fields[i]);
            if (fieldDefine != null) {
                mMapFID2Index.put(fields[i], Integer.valueOf(i));
                mMapSchema2Index.put(fieldDefine.getStrId(), Integer.valueOf(i));
            }
        }
    }

    @Override
    public int getIndexByFid(int fid) {
        Integer it = mMapFID2Index.get(fid);
        if (it != null) {
            return it.intValue();
        }
        return -1;
    }

    @Override
    public int getIndexBySchema(String field) {
        Integer it = mMapSchema2Index.get(field);
        if (it != null) {
            return it.intValue();
        }
        return -1;
    }
}
