/*
 * Holds an ordered, editable list of items for a view to reorder and toggle, and turns that order
 * back into a segment through buildSegment. The title segment given at construction supplies the
 * field entries. Each list item's field ID picks its entry, and the item's selection sets that
 * entry's visibility. buildSegment needs the list to hold QuoteFieldItem objects whose field IDs
 * all occur in the title segment.
 */
package com.garnebex.djcoreview.view.quote.field;

import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.SegmentList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FieldDatasource<T>
{
    private final String TAG = getClass().getSimpleName();

    /**
     * Current item order; size, get, add, insert and remove all act on this list, and buildSegment
     * reads it.
     */
    protected List<T> mDataList;
    protected List<T> mBackUpDataList;
    protected SegmentList mTitleSegment;

    public FieldDatasource(SegmentList segment)
    {
        mDataList = new ArrayList<T>();
        mBackUpDataList = new ArrayList<T>();
        mTitleSegment = segment;
    }

    public int size()
    {
        return mDataList.size();
    }

    public T get(int index)
    {
        return mDataList.get(index);
    }

    public void add(T item)
    {
        mDataList.add(item);
    }

    public void insert(int index, T item)
    {
        mDataList.add(index, item);
    }

    public T remove(int index)
    {
        return mDataList.remove(index);
    }

    /**
     * Builds a new segment: the fixed entries of the title segment first, then the
     * entries in the current list order with their selection state applied.
     */
    public SegmentList buildSegment()
    {
        List<FieldItemList> washList = new ArrayList<FieldItemList>();
        List<FieldItemList> selectedList = new ArrayList<FieldItemList>();

        // Keyed by the field ID of each entry's first item; if two entries share an ID, the later
        // one replaces the earlier.
        Map<Integer, FieldItemList> originalMap = new HashMap<Integer, FieldItemList>();

        FieldItemList titleFieldItemList;
        
        for(Iterator<FieldItemList> iter = mTitleSegment.iterator(); iter.hasNext();)
        {
            titleFieldItemList = iter.next();

            originalMap.put(titleFieldItemList.get(0).getFieldID(), titleFieldItemList);

            if(titleFieldItemList.get(0).isFixed())
            {
                washList.add(titleFieldItemList);
            }
        }

        // Unchecked cast: elements that are not QuoteFieldItem fail with ClassCastException when
        // taken from the iterator.
        for(Iterator<QuoteFieldItem> iter = (Iterator<QuoteFieldItem>) mDataList.iterator(); iter.hasNext();)
        {
            QuoteFieldItem item = iter.next();
            // Selection becomes the visibility flag of the entry's first item, set on the entry
            // object taken from the title segment.
            originalMap.get(item.getFid()).get(0).setVisible(item.isSelected());
            selectedList.add(originalMap.get(item.getFid()));
        }

        // Fixed entries come first, e.g. title order A (fixed), B, C with list order C, B gives A,
        // C, B.
        SegmentList segment = new SegmentList();
        segment.addAll(washList);
        segment.addAll(selectedList);
        return segment;
    }
}
