/*
 * Lays out a header row above a RecyclerView whose rows each carry a horizontally scrolling
 * QuoteHorizontalScrollView, and keeps them all at one horizontal offset. The header scroll view
 * gets its own ColumnScrollListener and touch scrolling. A second listener is handed out through
 * getColumnScrollListener for the rows. When a scroll view reports a move, the listener pushes
 * that offset through onOverScrolled to the header and to each row that is a child of the
 * RecyclerView.
 */
package com.garnebex.djcoreview.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * 實現各個3各個區塊的慣性橫向滾動RecycleView
 */
public class PanableRecycleView extends LinearLayout
{
    protected QuoteHorizontalScrollView.ScrollListener mContentScrollListener;
    protected RecyclerView mRecyclerView;
    protected FrameLayout mScrollContentLayout;
    protected FrameLayout mHeaderLayout;
    protected QuoteHorizontalScrollView mHeaderInfoScrollView;
    /**
     * Static, so every instance shares one re-entry guard; while it is false, onScrolled only
     * records currentX.
     */
    protected static boolean interceptScroll = true;

    public PanableRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanableRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.layout_horizontal_scrollable_listview, this);

        setOrientation(LinearLayout.VERTICAL);

        mHeaderInfoScrollView = (QuoteHorizontalScrollView) findViewById(ResourceIds.IdRes.id_hor_scrollable_listview_info_scroll);

        mRecyclerView = (RecyclerView) findViewById(ResourceIds.IdRes.id_hor_scrollable_listview_content);
        mHeaderLayout = (FrameLayout) findViewById(ResourceIds.IdRes.id_hor_scrollable_listview_header);
        mScrollContentLayout = (FrameLayout) findViewById(ResourceIds.IdRes.id_hor_scrollable_listview_info);

        // Listener for the rows; the header gets a separate instance, so each keeps its own
        // currentX.
        mContentScrollListener = new ColumnScrollListener(false);
        // QuoteHorizontalScrollView ignores touch scrolling unless this is set.
        mHeaderInfoScrollView.setPadingEnabled(true);
        mHeaderInfoScrollView.setOnScrollListener(new ColumnScrollListener(true));

    }

    public QuoteHorizontalScrollView.ScrollListener getColumnScrollListener() {
        return mContentScrollListener;
    }

    public void addHeaderView(View view) {
        mHeaderLayout.addView(view);
    }

    public void addContentView(View view) {
        mScrollContentLayout.addView(view);
    }

    public RecyclerView getRecycleView() {
        return mRecyclerView;
    }

    public class ColumnScrollListener implements QuoteHorizontalScrollView.ScrollListener
    {
        private int currentX;
        private boolean isHeaderScroll;

        public ColumnScrollListener(boolean isHeaderScroll) {
            this.isHeaderScroll = isHeaderScroll;
        }

        @Override
        public void onScrolled(View sourceScrollView, int l, int t, int oldl, int oldt) {
            currentX = l;

            // Moving the other views changes their scroll, which can call back into onScrolled;
            // clearing the flag first keeps those calls from broadcasting again.
            if(interceptScroll) {

                interceptScroll = false;

                //同步header
                if(mHeaderInfoScrollView != null && sourceScrollView != mHeaderInfoScrollView) {
                    mHeaderInfoScrollView.onOverScrolled(l, t, true, true);
                }

                //同步全部
                QuoteHorizontalScrollView scrollView;
                for (int i=0; i<mRecyclerView.getChildCount(); i++) {
                    View view = mRecyclerView.getChildAt(i);
                    // Each row view must carry its QuoteHorizontalScrollView as its tag; only rows
                    // that are current children are synced.
                    scrollView = (QuoteHorizontalScrollView)(view.getTag());
                    if(scrollView != sourceScrollView) {
                        scrollView.onOverScrolled(l, t, true, true);
                    }
                }

                interceptScroll = true;
            }



        }

        @Override
        public int getScrollX() {
            return currentX;
        }

        @Override
        public void reset() {
            currentX = 0;
        }

        @Override
        public boolean hasScrolled() {
            // Lets QuoteHorizontalScrollView skip its one-time scroll to the end once a non-zero
            // offset has been seen.
            return currentX != 0;
        }
    }

}
