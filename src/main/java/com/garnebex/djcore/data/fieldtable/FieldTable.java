/*
 * Parses a field table from JSON into a map of FieldDefinition by string key, then builds a second
 * index by numeric FID so callers can look definitions up by number.
 */
package com.garnebex.djcore.data.fieldtable;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.HashMap;
import java.util.Map;

public class FieldTable {

    private static final double _VERSION = 1.0;

    @SerializedName("Fields")
    @Since(_VERSION)
    protected HashMap<String, FieldDefinition> mFieldMap = new HashMap<>(37);

    protected transient SparseArray<FieldDefinition> mMapByFID = new SparseArray<>();

    public static FieldTable fromJson2( String json ) {
        Gson gson = new GsonBuilder().setVersion( _VERSION ).create();
        FieldTable ft = gson.fromJson(json, FieldTable.class );
        ft.buildIndex();
        return ft;
    }

    private void buildIndex() {
        mMapByFID.clear();
        for ( Map.Entry<String, FieldDefinition> kv : mFieldMap.entrySet() ) {
            String key = kv.getKey();
            FieldDefinition fd = kv.getValue();
            fd.mStrID = key;
            int FID = fd.getFID();
            // An FID of 0, which is what a definition without an FID gets, is left out of the
            // index. Among duplicate FIDs, the one visited last in HashMap order wins.
            if ( FID != 0 ) {
                mMapByFID.put( FID, fd );
            }
        }
    }

    public FieldDefinition getFieldByFID( int FID ) {
        return mMapByFID.get( FID );
    }

}
