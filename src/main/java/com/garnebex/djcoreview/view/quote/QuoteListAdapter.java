/*
 * Serves as a base adapter for quote lists: it defines the row type codes 0 to 7 and adds a
 * callback fired after each notifyDataSetChanged. Its four BaseAdapter methods return empty
 * defaults, zero rows and null items and views, so subclasses override them to show data.
 */
package com.garnebex.djcoreview.view.quote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class QuoteListAdapter extends BaseAdapter {

    public static final int TYPE_SINGLE_ROW = 0;
    public static final int TYPE_MULTI_ROW = 1;
    public static final int TYPE_GRID_ROW = 2;
    public static final int TYPE_SUBTITLE_ROW = 3;
    public static final int TYPE_T_QUOTE_SINGLE = 4;
    public static final int TYPE_T_QUOTE_MULTI = 5;
    public static final int TYPE_SINGLE_GROUP_ROW = 6;
    public static final int TYPE_MULTI_SYMBOL_SINGLE_ROW = 7;

    protected OnDataChangedListener mNotifyDataSetChangedListener;

    public static interface OnDataChangedListener {
        public abstract void onDataChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The superclass notifies its observers first, then the optional listener runs; a null
        // listener is skipped.
        super.notifyDataSetChanged();

        if (mNotifyDataSetChangedListener != null)
            mNotifyDataSetChangedListener.onDataChanged();
    }

    public void setNotifyDataSetChangedListener(OnDataChangedListener listener) {
        mNotifyDataSetChangedListener = listener;
    }

    public int getCount() {
        return 0;
    }

    ;

    public Object getItem(int position) {
        return null;
    }

    ;

    public long getItemId(int position) {
        return 0;
    }

    ;

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    ;

}
