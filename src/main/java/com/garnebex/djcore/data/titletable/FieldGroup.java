/*
 * Reads a group of fields from JSON, where the field ids and group indexes arrive as
 * comma-separated strings. parseIds turns these into integer lists, and getFields exposes the
 * field ids. PageStyle.buildGroupMap calls parseIds once per group while indexing the groups by
 * StyleID.
 */
package com.garnebex.djcore.data.titletable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import dj.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FieldGroup {
    private static final double _VERSION = 1.0;

    @SerializedName("ID")
    @Since(_VERSION)
    protected String mID;

    @SerializedName("Name")
    @Since(_VERSION)
    protected String mName;

    @SerializedName("StyleID")
    @Since(_VERSION)
    protected String mStyleID;

    @SerializedName("GroupIdx")
    @Since(_VERSION)
    protected String mGroupIdxStr;

    @SerializedName("Type")
    @Since(_VERSION)
    protected String mType;

    @SerializedName("Fields")
    @Since(_VERSION)
    protected String mFieldIDsStr;

    /**
     * Empty until parseIds runs. It is transient, so Gson neither reads nor writes it.
     */
    transient List<Integer> mFields = new ArrayList<>();

    transient List<Integer> mGroupIdxList = new ArrayList<>();

    /**
     * Each comma-separated token goes through StringUtil.fastParseInt in order, so "3,10,7" gives
     * [3, 10, 7]. A null or empty string leaves its list untouched. Results are appended to the
     * lists, not swapped in for earlier contents.
     */
    public void parseIds() {
        // FieldID
        if ( mFieldIDsStr != null && mFieldIDsStr.length() > 0 ) {
            String[] items = mFieldIDsStr.split( "\\," );
            if ( items.length > 0 ) {
                for ( int i = 0; i < items.length; i++ ) {
                    mFields.add( StringUtil.fastParseInt( items[i] ) );
                }
            }
        }

        // GroupIdx
        if ( mGroupIdxStr != null && mGroupIdxStr.length() > 0 ) {
            String[] items = mGroupIdxStr.split("\\,");
            if ( items.length > 0 ) {
                for ( int i = 0; i < items.length; i++ ) {
                    mGroupIdxList.add( StringUtil.fastParseInt( items[i] ) );
                }
            }
        }
    }

    public List<Integer> getFields() {
        return mFields;
    }

    public String getName() {
        return mName;
    }
}
