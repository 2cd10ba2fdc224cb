/*
 * Supplies a ListView, with id android.R.id.list, as the scrolling view and decides when a pull
 * may start. An empty list counts as ready at both edges. Otherwise the first item must sit fully
 * below the top padding, or the last item fully above the bottom padding. setAdapter and
 * setOnScrollListener pass straight to the list.
 */
package com.garnebex.djcoreview.widget.ptrlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // With no items a pull may start at either edge, if the mode allows it.
        if (list.getCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = list.getChildAt(0);
        // Child 0 is item 0 here. A top at or below the top padding means none of it is hidden.
        // With no children laid out yet, the list counts as ready.
        return first == null || first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        // The list is ready only when the last item, at count - 1, is visible.
        if (list.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // With a height of 1000 and a bottom padding of 20, a bottom of 980 is ready and 990 is
        // not.
        return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
