/*
 * One field's schema entry as read by Gson from JSON: identifiers, alignment, sort order,
 * references, and display text and width keyed by language or reference width. Lookups fall back
 * to the "-1" key; copyFrom is used when field tables are deep-copied.
 */
package com.garnebex.djcore.data.schema.field;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FieldDefinition {
    private static final String WIDTH_REFSTR_DEFKEY = "-1";
    private static final String LANG_DEFKEY = "-1";

    //====================Parse Fields===================================
    /**
     * Field String ID, Ex: AcctInfo.tw.CM.Level
     */
    String mStrID;

    /**
     * Schema Class code
     */
    @SerializedName("Class")
    @Since(1.0)
    String mStrClass;

    /**
     * The numeric ID FieldSchemaTable indexes by; 0 keeps the field out of that index.
     */
    @SerializedName("FID")
    @Since(1.0)
    int mFID;

    @SerializedName("RTFID")
    @Since(1.0)
    int mRTFID;

    @SerializedName("Align")
    @Since(1.0)
    int mAlign;

    /**
     * Display text by language key, LANG_DEFKEY as default
     */
    @SerializedName("Display")
    @Since(1.0)
    protected Map<String, String> mMapDisplay = new HashMap<String, String>();

    /**
     * Width by reference key, WIDTH_REFSTR_DEFKEY as default
     */
    @SerializedName("Width")
    @Since(1.0)
    protected Map<String, String> mMapWidth = new HashMap<String, String>();

    @SerializedName("Reference")
    @Since(1.0)
    protected ArrayList<String> mRefernece = new ArrayList<String>();

    /**
     * Stays 1 when the JSON has no Sort value, since Gson keeps initializers for absent keys.
     */
    @SerializedName("Sort")
    @Since(1.0)
    int mSort = 1;

    public String getStrId() {
        return mStrID;
    }

    public String getStrClass() {
        return mStrClass;
    }

    public int getFID() {
        return mFID;
    }

    public int getRTFID() { return mRTFID; }

    public int getAlign() {
        return mAlign;
    }

    public String getDisplay(String pKey) {
        // A null or empty key selects the default entry; a non-empty key with no entry returns
        // null, with no fallback.
        if (DjHelper.isNullOrEmpty(pKey)) {
            pKey = LANG_DEFKEY;
        }

        return mMapDisplay.get(pKey);
    }

    public String getWidth(int pRefWidthStr) {
        // Keyed by the number as text, e.g. 480 looks up "480" and falls back to "-1" when that is
        // missing or empty.
        String strDisplay = mMapWidth.get(pRefWidthStr + "");
        if (DjHelper.isNullOrEmpty(strDisplay)) {
            strDisplay = mMapWidth.get(WIDTH_REFSTR_DEFKEY);
        }

        return strDisplay;
    }


    public int getSort() {
        return mSort;
    }

    /**
     * Copies all values from another field definition
     *
     * @param pFieldDef
     */
    public void copyFrom(FieldDefinition pFieldDef) {
        mStrID = pFieldDef.mStrID;
        mStrClass = pFieldDef.mStrClass;

        mFID = pFieldDef.mFID;
        mRTFID = pFieldDef.mRTFID;
        mAlign = pFieldDef.mAlign;

        // Copies into the existing maps and list without clearing them: keys absent from the
        // source keep their values, and references are appended after any already present.
        for (Map.Entry<String, String> pair : pFieldDef.mMapDisplay.entrySet()) {
            String value = pair.getValue() + "";
            mMapDisplay.put(pair.getKey(), value);
        }

        for (Map.Entry<String, String> pair : pFieldDef.mMapWidth.entrySet()) {
            String value = pair.getValue() + "";
            mMapWidth.put(pair.getKey(), value);
        }

        int nSize = pFieldDef.mRefernece.size();
        for (int iPos = 0; iPos < nSize; iPos++) {
            String value = pFieldDef.mRefernece.get(iPos) + "";
            mRefernece.add(value);
        }

        mSort = pFieldDef.mSort;

    }

    public String getSimpleId() {
        final String fullId = getStrId();
        if (DjHelper.isNullOrEmpty(fullId))
            return "";

        // Keeps the part after the last dot, e.g. "AcctInfo.tw.CM.Level" gives "Level"; an ID
        // without a dot is returned whole.
        final int i = fullId.lastIndexOf(".");
        if (i != -1)
            return fullId.substring(i+1);

        return fullId;
    }
}
