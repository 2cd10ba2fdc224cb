/*
 * Describes one page title with its styles. buildStyleMap, run by TitleLayout.buildIndexes,
 * indexes the styles by ID and builds each style's group map, and getStyle reads that index.
 */
package com.garnebex.djcore.data.titletable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;

public class PageTitle {

    private static final double _VERSION = 1.0;

    @SerializedName("ID")
    @Since(_VERSION)
    String m_strTitleID;

    @SerializedName("Name")
    @Since(_VERSION)
    protected String m_strName;

    @SerializedName("Style")
    @Since(_VERSION)
    protected ArrayList<PageStyle> m_styles;

    protected transient HashMap<String, PageStyle> mStyleMap = new HashMap<>();

    public String getTitleID() {
        return m_strTitleID;
    }

    public ArrayList<PageStyle> getStyles() {
        return m_styles;
    }

    /**
     * An unknown ID never yields null. It returns a new empty PageStyle with an empty SegmentList,
     * and that style is not added to the map.
     */
    public PageStyle getStyle( String styleID ) {

        PageStyle s = mStyleMap.get( styleID );

        if ( s == null ) {
            s = new PageStyle();
            s.mSegments = new SegmentList();
        }
        return s;
    }

    public void buildStyleMap() {
        mStyleMap.clear();
        // Styles with the same ID replace each other, and the last one in the list stays.
        for ( PageStyle ps : m_styles ) {
            ps.buildGroupMap();
            mStyleMap.put( ps.getStyleID(), ps );
        }
    }
}
