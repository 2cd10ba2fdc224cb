/*
 * Maps field ids and short field names to their positions in a loaded field list, resolved against
 * a FieldTableLoader, and formats raw values for a loaded position.
 */
package com.garnebex.djcoretrade.schema;

import android.util.SparseArray;

import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;

import java.util.HashMap;

public class FidIndexMap implements FieldIndexMap {
    private SparseArray<Integer> mMapFID2Index = new SparseArray<>();
    private HashMap<String, Integer> mMapSchema2Index = new HashMap<>();
    private int[] mFIDs = new int[0];
    private FieldTableLoader mSchemaCfg;

    /**
     * Positions follow the given array; unknown ids are skipped but keep their slot, and a
     * repeated id or name keeps its last position.
     */
    public void load(FieldTableLoader schemaCfg, int[] fields) {
        mSchemaCfg = schemaCfg;
        mFIDs = new int[fields.length];
        System.arraycopy(fields, 0, mFIDs, 0, fields.length);
        mMapFID2Index.clear();
        mMapSchema2Index.clear();
        for (int i = 0; i < fields.length; i++) {
            FieldDefinition fieldDefine = schemaCfg.getField(fields[i]);
            if (fieldDefine != null) {
                // An id with no dot yields its whole text as the name, since lastIndexOf then
                // returns -1.
                mMapFID2Index.put(fields[i], Integer.valueOf(i));
                // by the model's field name, the id's text after its last dot (as TradeSchemaHelper.getFieldName maps a field)
                mMapSchema2Index.put(fieldDefine.getId().substring(fieldDefine.getId().lastIndexOf('.') + 1), Integer.valueOf(i));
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

    /**
     * Looks up the id stored at this position and formats rawValue with its definition.
     * Out-of-range indices, including -1 from the lookups, and unknown ids give an empty string.
     */
    public String getValueByIndex(int index, String rawValue) {
        if (index >= 0 && index < mFIDs.length) {
            FieldDefinition def = mSchemaCfg.getField(mFIDs[index]);
            if (def != null) {
                return def.getDisplay(rawValue);
            }
        }
        return "";
    }
}
