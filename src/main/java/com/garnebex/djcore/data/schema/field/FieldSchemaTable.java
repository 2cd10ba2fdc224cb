/*
 * Table of field definitions parsed from a JSON object keyed by full string ID, with a second
 * index by numeric FID. parse deserialises with Gson at version 1.0, copies the map in, then
 * rebuilds the FID index, which also writes each key into its definition's ID. copyFrom
 * deep-copies another table's entries into this one, while overlayFrom puts the other table's own
 * definition objects in place by key; both leave keys absent from the source untouched.
 */
package com.garnebex.djcore.data.schema.field;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class FieldSchemaTable {
    private static final double _VERSION = 1.0;

    protected HashMap<String, FieldDefinition> mFieldMap = new HashMap<String, FieldDefinition>(37);

    /**
     * Transient, so Gson skips it; it is filled only by rebuildFidIndex, copyFrom and overlayFrom.
     */
    protected transient SparseArray<FieldDefinition> mMapByFID = new SparseArray<>();

    /**
     * 依照檔案內容，建立本類別實體
     */
    public static FieldSchemaTable parse(String strJson)
    {
        FieldSchemaTable tblField = new FieldSchemaTable();

        Type tblType = new TypeToken<HashMap<String, FieldDefinition>>() {}.getType();
        Gson gson = new GsonBuilder().setVersion(_VERSION).create();

        HashMap<String, FieldDefinition> mapField = gson.fromJson(strJson, tblType);

        tblField.setFieldMap(mapField);
        tblField.rebuildFidIndex();

        return tblField;
    }

    /**
     * 依宐Fid查詢欄位定義
     */
    public FieldDefinition getByFid(int pFid) {
        return mMapByFID.get(pFid);
    }

    public void setFieldMap(HashMap<String, FieldDefinition> pMapField) {
        mFieldMap.clear();
        mFieldMap.putAll(pMapField);
    }

    private void rebuildFidIndex() {
        mMapByFID.clear();

        for (Map.Entry<String, FieldDefinition> pair : mFieldMap.entrySet()) {
            String iterStrID = pair.getKey();

            FieldDefinition iterFieldDef = pair.getValue();
            // Each definition's ID is set to its map key, overwriting any value Gson read.
            iterFieldDef.mStrID = iterStrID;

            int nFID = iterFieldDef.getFID();
            // FID 0 entries stay in the map but getByFid cannot reach them; when two entries share
            // a FID the one iterated last wins, and HashMap order is unspecified.
            if (nFID == 0) {
                continue;
            }

            mMapByFID.put(nFID, iterFieldDef);
        }
    }

    public Vector<Integer> getFidsContaining(String pKey) {
        Vector<Integer> vFids = new Vector<Integer>();

        // Wrapping the key in dots matches only inner segments, e.g. "tw" matches
        // "AcctInfo.tw.CM.Level" but "AcctInfo" or "Level" do not; entries with FID 0 are returned
        // as 0.
        String tKey = String.format(".%s.", pKey);
        Iterator<Map.Entry<String, FieldDefinition>> itr = mFieldMap.entrySet().iterator();

        for (Map.Entry<String, FieldDefinition> pair : mFieldMap.entrySet()) {
            String iterKey = pair.getKey();
            if (!iterKey.contains(tKey)) {
                continue;
            }

            vFids.add(pair.getValue().getFID());
        }

        return vFids;
    }

    public void copyFrom(FieldSchemaTable pFieldSchemaTable) {
        for (Map.Entry<String, FieldDefinition> pair : pFieldSchemaTable.mFieldMap.entrySet()) {
            String key = pair.getKey();
            FieldDefinition mappedValue = pair.getValue();
            FieldDefinition newValue = new FieldDefinition();
            newValue.copyFrom(mappedValue);
            mFieldMap.put(key, newValue);
        }

        // The FID index is copied separately, so its definitions are distinct objects from those
        // just put in the map.
        int nSize = pFieldSchemaTable.mMapByFID.size();
        for (int iPos = 0; iPos < nSize; iPos++) {
            int iKey = pFieldSchemaTable.mMapByFID.keyAt(iPos);
            FieldDefinition mappedValue = pFieldSchemaTable.mMapByFID.get(iKey);
            FieldDefinition newValue = new FieldDefinition();
            newValue.copyFrom(mappedValue);
            mMapByFID.put(iKey, newValue);
        }
    }

    public void overlayFrom(FieldSchemaTable pFieldSchemaTable) {
        for (Map.Entry<String, FieldDefinition> pair : pFieldSchemaTable.mFieldMap.entrySet()) {
            String key = pair.getKey();
            FieldDefinition mappedValue = pair.getValue();
            mFieldMap.put(key, mappedValue);
        }

        int nSize = pFieldSchemaTable.mMapByFID.size();
        for (int iPos = 0; iPos < nSize; iPos++) {
            // Source definitions are stored as they are, so later changes to them show through
            // this table.
            int iKey = pFieldSchemaTable.mMapByFID.keyAt(iPos);
            FieldDefinition mappedValue = pFieldSchemaTable.mMapByFID.get(iKey);
            mMapByFID.put(iKey, mappedValue);
        }
    }
}
