/*
 * Fills a vertical LinearLayout with one child per Adapter item, like a list that does not scroll.
 * setAdapter and every data-set change call refresh. refresh first trims or extends the children
 * to the item count, then hands each child back to getView as its convertView to rebind it.
 */
package com.garnebex.djcoreview.widget.linearlayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class LinearLayoutListView extends LinearLayout
{

    protected Adapter mAdapter;
    protected AdapterDataObserver mDataSetObserver;

    public LinearLayoutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mDataSetObserver = new AdapterDataObserver();

        this.setOrientation(LinearLayout.VERTICAL);
    }

    public LinearLayoutListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public void setAdapter(Adapter adapter)
    {
        // Setting the same adapter again skips both unregister and register, so the observer is
        // never registered twice; it still refreshes.
        if (mAdapter != null && mAdapter != adapter) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        if (adapter != null && adapter != mAdapter) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        refresh();
    }

    protected void refresh() {
        syncChildCount();
        updateChildViews();
    }

    protected void syncChildCount()
    {
        //remove
        if (mAdapter == null || mAdapter.getCount() == 0) {
            removeAllViews();
            return;
        }

        //add
        if (getChildCount() < mAdapter.getCount()) {

            // Only indices from the current child count upward get new views; a null view from the
            // adapter is skipped.
            for (int i = getChildCount(); i < mAdapter.getCount(); i++ ) {
                final View child = mAdapter.getView(i, null, LinearLayoutListView.this);
                if (null != child) {
                    addView(child, child.getLayoutParams());
                }
            }

        } else if(getChildCount() > mAdapter.getCount()) {

            // Removes from the end, e.g. 5 children and 3 items drops index 4, then index 3.
            do {
                removeViewAt(getChildCount() - 1);
            } while (getChildCount() > mAdapter.getCount());

        }

    }

    protected void updateChildViews()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            final View child = getChildAt(i);
            // The returned view is ignored, so the adapter must update the passed child in place;
            // newly added children are bound a second time here.
            mAdapter.getView(i, child, LinearLayoutListView.this);
        }
    }

    public void requestChildrenLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.requestLayout();
        }
    }

    private class AdapterDataObserver extends DataSetObserver
    {

        @Override
        public void onChanged()
        {
            refresh();
        }

        @Override
        public void onInvalidated()
        {
            refresh();
        }
    }



}
