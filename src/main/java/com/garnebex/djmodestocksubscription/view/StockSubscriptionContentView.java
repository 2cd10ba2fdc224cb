/*
 * A FrameLayout that hosts the subscription ExpandableListView with a no-data view and a progress
 * bar. Group clicks work as an accordion: opening one group collapses every other group and
 * scrolls the opened row to the top. setAdapter attaches the list's adapter and keeps the latest
 * one for the click handlers, which refresh it on every click. setNoDataShown and showProgress
 * post their visibility changes through MainThread so they can be called from any thread.
 */
package com.garnebex.djmodestocksubscription.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.dalnoro.R;

public class StockSubscriptionContentView extends FrameLayout {
    private ExpandableListView mListView;
    private NoDataView mNoDataView;
    private XProgressBar mProgressBar;

    private int mLastGroupExpandPos = -1;
    private StockSubscriptionAdapter mAdapter;
    public StockSubscriptionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StockSubscriptionContentView(Context context) {
        this(context, null);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_stock_subscription_expandable_listview, this);
        mNoDataView = findViewById(R.id.id_stock_subscription_nodata_view);
        mListView = findViewById(R.id.id_stock_subscription_listview);
        mProgressBar = findViewById(R.id.id_stock_subscription_progress_bar);

        // Does nothing until setAdapter has run. Otherwise it refreshes the adapter, collapses
        // every other group, toggles the clicked one without animation, and scrolls it to the top
        // over 250 ms.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int pos, long l) {
                if (mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                    //收合其他項目
                    for (int i=0 ; i<mAdapter.getGroupCount(); i++)
                        if (i != pos)
                            mListView.collapseGroup(i);

                    if (expandableListView.isGroupExpanded(pos))
                        mListView.collapseGroup(pos);
                    else
                        mListView.expandGroup(pos,false);
                    mListView.smoothScrollToPositionFromTop(pos,0,250);
                }
                // Returning true marks the click as handled, so the list doesn't run its own
                // expand or collapse on top of the toggle above.
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int pos, int childPosition, long id) {
                if (mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                // Returning false leaves the click to the list's default handling after the
                // refresh.
                return false;
            }
        });
    }

    public ExpandableListView getListView() {
        return mListView;
    }

    /**
     * Only the first call attaches an adapter to the list; later calls just notify the given
     * adapter and store it in mAdapter for the click handlers.
     */
    public void setAdapter(StockSubscriptionAdapter adapter){
        if (mListView.getAdapter() == null)
            mListView.setAdapter(adapter);
        else{
            adapter.notifyDataSetChanged();
        }
        mAdapter = adapter;
    }

    /**
     * Showing the no-data view sets its hint text and image each time and hides the list; hiding
     * it only changes its visibility if it was visible, then shows the list again.
     */
    public void setNoDataShown(final boolean isShown){
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (isShown){
                    mNoDataView.setHintText(R.string.ids_no_data);
                    mNoDataView.setHintImg(R.drawable.nodatatemp);
                    mNoDataView.setVisibility(VISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                } else{
                    if (mNoDataView.getVisibility() == VISIBLE)
                        mNoDataView.setVisibility(INVISIBLE);
                    mListView.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden bar keeps its space in the layout.
     */
    public void showProgress(final boolean isShown){
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (isShown)
                    mProgressBar.setVisibility(VISIBLE);
                else
                    mProgressBar.setVisibility(INVISIBLE);
            }
        });
    }

}
