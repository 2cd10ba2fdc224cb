/*
 * Holds one field entry of a field table as read by Gson, with its numeric ids, its alignment and
 * two string maps. One map gives a width reference string for each size and the other gives
 * display text for each language, and both can fall back on the key "-1". FieldTable.buildIndex
 * fills in the id afterwards from the entry's map key.
 */
package com.garnebex.djcore.data.fieldtable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.util.DjHelper;

import java.util.HashMap;
import java.util.Map;

public class FieldDefinition {

    private static final double _VERSION = 1.0;

    private static final String LANG_DEFKEY = "-1";
    private static final String WIDTH_REFSTR_DEFKEY = "-1";

    @SerializedName("Class")
    @Since(_VERSION)
    String mStrClass;

    @SerializedName("FID")
    @Since(_VERSION)
    int mFID;

    @SerializedName("ValueFID")
    @Since(_VERSION)
    int mValueFID;

    @SerializedName("SortFID")
    @Since(_VERSION)
    int mSortFID;

    @SerializedName("Align")
    @Since(_VERSION)
    int mAlign;

    @SerializedName("WidthRefStr")
    @Since(_VERSION)
    protected Map<String, String> mMapWidthRef = new HashMap<>();

    @SerializedName("Display")
    @Since(_VERSION)
    protected Map<String, String> mMapDisplay = new HashMap<>();

    /**
     * Set by FieldTable.buildIndex to this entry's key in the Fields map. Any value Gson read into
     * it is overwritten there.
     */
    String mStrID;

    public String getId() {
        return mStrID;
    }

    public String getClassName() {
        return mStrClass;
    }

    public int getFID() {
        return mFID;
    }

    public int getValueFID() {
        return mValueFID;
    }

    public int getSortFID() {
        return mSortFID;
    }

    public int getAlign() {
        return mAlign;
    }

    /**
     * The size becomes its decimal text, so size 12 looks up "12". A null or empty entry falls
     * back to the "-1" entry, which may itself be null.
     */
    public String getWidthRef( int size ) {
        String key = ""+size;
        String value = mMapWidthRef.get( key );
        if ( DjHelper.isNullOrEmpty( value ) ) {
            value = mMapWidthRef.get( WIDTH_REFSTR_DEFKEY );
        }
        return value;
    }

    /**
     * A null or empty lang reads the "-1" entry. Any other lang that is absent yields null, with
     * no fallback.
     */
    public String getDisplay( String lang ) {
        if ( DjHelper.isNullOrEmpty( lang ) ) {
            lang = LANG_DEFKEY;
        }
        return mMapDisplay.get( lang );
    }
}
