/*
 * Loads the whole title layout from JSON: a date, the FIDs that may not be sorted, and a list of
 * PageTitles. fromJson3 parses with the SegmentList adapter, then builds lookup indexes down the
 * tree: titles by ID here, styles in each PageTitle and groups in each PageStyle. toJson2 writes
 * the layout back out. getTitle and isSortable see data only once those indexes are built.
 */
package com.garnebex.djcore.data.titletable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TitleLayout {

    private static final double _VERSION = 1.0;

    @SerializedName("Date")
    @Since(_VERSION)
    protected String m_date = new String();

    @SerializedName("NonSortable")
    @Since(_VERSION)
    protected int[] m_nonSortableFID = new int[0];

    @SerializedName("TitleList")
    @Since(_VERSION)
    protected List<PageTitle> m_titleList = new ArrayList<>();

    /**
     * These transient indexes are skipped by Gson and start empty. On an instance not made by
     * fromJson3, getTitle returns null and every FID is sortable.
     */
    protected transient HashSet<Integer> m_nonSortableSet = new HashSet<>();

    protected transient HashMap<String, PageTitle> m_titleMap = new HashMap<>();

    public PageTitle getTitle( String strTitleID ) {
        return m_titleMap.get( strTitleID );
    }

    public boolean isSortable( int FID ) {
        return ! m_nonSortableSet.contains( FID );
    }

    /**
     * Writes pretty-printed JSON with the same adapter, so segments come out as strings like
     * "#1|2,-3". The transient indexes are not written.
     */
    public String toJson2() {
        GsonBuilder builder = new GsonBuilder().setPrettyPrinting().setVersion( _VERSION );
        builder.registerTypeAdapter( SegmentList.class, new SegmentList.SegmentListAdapter() );
        Gson gson = builder.create();
        return gson.toJson( this );
    }

    /**
     * The adapter is needed because "Segments" is a JSON string, not an array. Gson builds the
     * object through the implicit constructor, so the field initializers run before parsing fills
     * the fields.
     */
    public static TitleLayout fromJson3( String json ) {
        GsonBuilder builder = new GsonBuilder().setVersion( _VERSION );
        builder.registerTypeAdapter( SegmentList.class, new SegmentList.SegmentListAdapter() );
        Gson gson = builder.create();
        TitleLayout titleLayout = gson.fromJson( json, TitleLayout.class );
        titleLayout.buildIndexes();
        return titleLayout;
    }

    private void buildIndexes() {
        m_titleMap.clear();
        String key;
        // Titles that share an ID replace each other, and the last one in the list stays.
        for ( PageTitle title : m_titleList ) {
            title.buildStyleMap();
            key = title.getTitleID();
            m_titleMap.put( key, title );
        }

        m_nonSortableSet.clear();
        // A FID listed twice is stored once, and isSortable returns false for it.
        for ( int FID : m_nonSortableFID ) {
            m_nonSortableSet.add( FID );
        }
    }

    public String getDate() {
        return m_date;
    }

}
