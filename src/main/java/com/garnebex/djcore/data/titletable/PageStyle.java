/*
 * Describes one page style read from JSON: its id, field segments, page field count and a list of
 * FieldGroups. buildGroupMap, run by PageTitle.buildStyleMap, parses each group's ids and files
 * each group under its own StyleID.
 */
package com.garnebex.djcore.data.titletable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageStyle {

    private static final double _VERSION = 1.0;

    @SerializedName("ID")
    @Since(_VERSION)
    protected String mStyleID;

    @SerializedName("Segments")
    @Since(_VERSION)
    protected SegmentList mSegments;

    @SerializedName("PageFieldCount")
    @Since(_VERSION)
    protected int mPageFieldCount = 0;

    @SerializedName("FieldGroup")
    @Since(_VERSION)
    protected ArrayList<FieldGroup> mFieldGroups;

    /**
     * Filled only by buildGroupMap. It maps a StyleID to the groups that carry it, in list order.
     */
    protected transient HashMap<String, List<FieldGroup>> mFieldGroupMap = new HashMap<>();

    public String getStyleID() {
        return mStyleID;
    }

    public int getPageFieldCount() {
        return mPageFieldCount;
    }

    public SegmentList getSegments() {
        return mSegments;
    }

    public List<FieldGroup> getFieldGroups() {
        return mFieldGroups;
    }

    /**
     * Groups that share a StyleID land in the same list, so groups A and B, both with StyleID
     * "s1", give "s1" -> [A, B]. New entries are added to whatever the map already holds.
     */
    public void buildGroupMap() {
        if ( mFieldGroups != null ) {
            for ( FieldGroup group : mFieldGroups ) {
                List<FieldGroup> groupList = mFieldGroupMap.get( group.mStyleID );
                if ( groupList == null ) {
                    groupList = new ArrayList<>();
                }

                group.parseIds();

                groupList.add( group );

                mFieldGroupMap.put( group.mStyleID, groupList );
            }
        }
    }


}
