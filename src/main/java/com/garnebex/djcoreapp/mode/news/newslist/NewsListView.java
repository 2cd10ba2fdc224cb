/*
 * A FrameLayout that inflates the news list layout and switches among progress, list, no-data and
 * no-network displays. It wraps a RecyclerView with a LinearLayoutManager and caches, from scroll
 * events, the first visible position, the visible count and whether the list is at its top; the
 * adapter reads these values to anchor and select rows. In real-time mode a pull-more gesture
 * calls the adapter's loadMore, so setAdapter must come before any pull. It also offers scroll
 * helpers, some deferred through MainThread.post.
 */
package com.garnebex.djcoreapp.mode.news.newslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.swiperefreshlayout.DJSwipeRefreshLayout;

import pkt.field.values.Omits;

public class NewsListView extends FrameLayout {
    protected static final int ID_NEWS_LIST_EDITTEXT = AppResources.IdRes.id_news_list_edittext;
    protected static final int ID_NEWS_LIST_SEARCH_BAR_LAYOUT = AppResources.IdRes.id_news_list_searchbar_linearlayout;
    protected static final int ID_NEWS_LIST_PROGRESS_BAR = AppResources.IdRes.id_news_list_progressbar;
    protected static final int ID_NEWS_LIST_NO_DATA_VIEW = AppResources.IdRes.id_news_list_no_data_view;
    protected static final int ID_NEWS_LIST_NO_NETWORK_VIEW = AppResources.IdRes.id_news_list_no_network_view;
    private static final int LAYOUT_NEWSLIST_VIEW = AppResources.LayoutRes.layout_newslist_view;

    /**
     * These three values change only in onScrolled (resetView also zeroes the first position), so
     * they hold 0, 0 and true until the first scroll event.
     */
    private int m_firstVisibleItem = 0;
    private int m_visibleItemCount = 0;
    private boolean m_isListTop = true;

    protected DJSwipeRefreshLayout mListSwipeRefreshLayout;
    protected RecyclerView mNewsRecyclerView = null;
    /**
     * Built in a field initializer, which runs after the super constructor, so getContext()
     * already returns the context here.
     */
    protected LinearLayoutManager mNewsRecyclerViewLayoutManager = new LinearLayoutManager(getContext());
    protected EditText m_EditText = null;
    protected LinearLayout m_LinearLayout = null;
    protected XProgressBar m_ProgressBar = null;
    protected NoDataView m_NoDataView = null;
    protected NoDataView m_NoNetworkView = null;
    protected AbstractNewsListAdapter<Object> m_NewsListAdapter;

    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_NEWSLIST_VIEW, this);

        mListSwipeRefreshLayout = (DJSwipeRefreshLayout) findViewById(AppResources.IdRes.id_news_list_swipe_refresh_layout);
        mNewsRecyclerView = (RecyclerView) findViewById(AppResources.IdRes.id_news_list_recycler_view);
        mNewsRecyclerView.setLayoutManager(mNewsRecyclerViewLayoutManager);
        m_EditText = findViewById(ID_NEWS_LIST_EDITTEXT);
        m_LinearLayout = findViewById(ID_NEWS_LIST_SEARCH_BAR_LAYOUT);
        m_ProgressBar = findViewById(ID_NEWS_LIST_PROGRESS_BAR);
        m_NoDataView = findViewById(ID_NEWS_LIST_NO_DATA_VIEW);
        m_NoNetworkView = findViewById(ID_NEWS_LIST_NO_NETWORK_VIEW);

        // The view starts in the progress state until showList, showNoData or showNoNetwork is
        // called.
        setProgressVisible(true);
    }

    /**
     * Each call registers another scroll listener on the same RecyclerView.
     */
    public void setAdapter(AbstractNewsListAdapter<Object> adapter) {
        m_NewsListAdapter = adapter;
        mNewsRecyclerView.setAdapter(adapter);
        mNewsRecyclerView.addOnScrollListener(createScrollListener());
    }

    public void showProgress() {
        setProgressVisible(true);
    }

    /**
     * The progress bar and the swipe layout are shown one at a time, never together.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            m_ProgressBar.setVisibility(View.VISIBLE);
            mListSwipeRefreshLayout.setVisibility(View.INVISIBLE);
        } else {
            m_ProgressBar.setVisibility(View.INVISIBLE);
            mListSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * index counts attached child views, not adapter positions. A missing child gives 0.
     */
    public int getChildTop(int index) {
        View view = mNewsRecyclerView.getChildAt(index);
        if (view == null) {
            return 0;
        }
        return view.getTop();
    }

    /**
     * The scroll runs later through MainThread.post, so it sees the layout after a pending
     * notifyDataSetChanged.
     */
    public void scrollToPositionPosted(final int position, final int offset) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mNewsRecyclerViewLayoutManager.scrollToPositionWithOffset(position, offset);
            }
        });
    }

    public int getFirstVisibleItem() {
        return m_firstVisibleItem;
    }

    public int getVisibleItemCount() {
        return m_visibleItemCount;
    }

    public boolean getListTop() {
        return m_isListTop;
    }

    /**
     * Searches for a view whose plain tag equals the boxed index, one before the first visible
     * position when that is above 0. It returns null when no view carries that tag, and the
     * adapter then reloads the whole list.
     */
    public View getFirstVisibleView() {
        int index = 0;
        if (m_firstVisibleItem > 0) {
            index = m_firstVisibleItem - 1;
        }
        return mNewsRecyclerView.findViewWithTag(index);
    }

    /**
     * Only the first visible position is reset; the visible count and top flag keep their last
     * values until the next scroll.
     */
    public void resetView() {
        mNewsRecyclerView.setAdapter(m_NewsListAdapter);

        m_NoDataView.setVisibility(View.INVISIBLE);
        m_NoNetworkView.setVisibility(View.INVISIBLE);
        m_firstVisibleItem = 0;
    }

    public void scrollToPosition(int position) {
        mNewsRecyclerView.scrollToPosition(position);
    }

    /**
     * topOffset is used as a child index: the offset applied is the current top of that child,
     * found through getChildTop.
     */
    public void scrollToPositionWithTopOffset(int position, int topOffset) {
        if (mNewsRecyclerViewLayoutManager == null) {
            return;
        }

        mNewsRecyclerViewLayoutManager.scrollToPositionWithOffset(position, getChildTop(topOffset));
    }

    /**
     * Returns the Omits.OmitInt marker when the row is already on screen; otherwise it returns a
     * position that puts the row near the middle. Example: with first=10 and count=5, position 12
     * gives the marker, 2 gives 0 because it is not above 5/2=2, and 30 gives 30-3=27.
     */
    public int getScrollPositionFor(int position) {
        int begin = m_firstVisibleItem;
        int end = begin + m_visibleItemCount - 1;
        if (begin <= position && position <= end) {
            return Omits.OmitInt;
        }
        int middleTop = m_visibleItemCount / 2;
        if (position <= middleTop) {
            return 0;
        }
        // Odd counts round half up, even counts take exactly half: 5 gives 3 and 4 gives 2.
        int adjustment = (m_visibleItemCount % 2 == 1)? (m_visibleItemCount + 1) / 2 : m_visibleItemCount / 2;
        return position - adjustment;
    }

    public void showList() {
        mListSwipeRefreshLayout.setVisibility(View.VISIBLE);
        m_NoDataView.setVisibility(View.INVISIBLE);
        m_NoNetworkView.setVisibility(View.INVISIBLE);
        setProgressVisible(false);
    }

    public void showNoData() {
        m_NoDataView.setVisibility(View.VISIBLE);
        m_ProgressBar.setVisibility(View.INVISIBLE);
        m_NoNetworkView.setVisibility(View.INVISIBLE);
        mListSwipeRefreshLayout.setVisibility(View.INVISIBLE);
    }

    public void showNoNetwork() {
        m_NoNetworkView.setVisibility(View.VISIBLE);
        m_ProgressBar.setVisibility(View.INVISIBLE);
        m_NoDataView.setVisibility(View.INVISIBLE);
        mListSwipeRefreshLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Only real-time mode gets a pull-more listener; other modes remove it, so loadMore cannot be
     * triggered there.
     */
    public void setNewsModeType(NewsHelper.NewsMode newsMode)
    {
        if(newsMode == NewsHelper.NewsMode.NEWS_MODE_RT) {
            mListSwipeRefreshLayout.setOnPullMoreListener(createPullMoreListener());
        }
        else {
            mListSwipeRefreshLayout.setOnPullMoreListener(null);
        }
    }

    public void setPullingMore(boolean pullingMore) {
        if (mListSwipeRefreshLayout == null) {
            return;
        }

        mListSwipeRefreshLayout.setPullingMore(pullingMore);
    }

    private RecyclerView.OnScrollListener createScrollListener()
    {
        return new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                m_firstVisibleItem = mNewsRecyclerViewLayoutManager.findFirstVisibleItemPosition();
                // The visible count spans the first to the last visible position, inclusive.
                m_visibleItemCount = mNewsRecyclerViewLayoutManager.findLastVisibleItemPosition() - m_firstVisibleItem + 1;
                // canScrollVertically(-1) is false once nothing is left above, which marks the
                // list as being at its top.
                m_isListTop = !recyclerView.canScrollVertically(-1);
            }
        };
    }

    private DJSwipeRefreshLayout.PullMoreListener createPullMoreListener()
    {
        return new DJSwipeRefreshLayout.PullMoreListener()
        {
            @Override
            public void onPullMore()
            {
                // Assumes setAdapter has already been called; m_NewsListAdapter is null before
                // then.
                m_NewsListAdapter.loadMore();
            }
        };
    }
}
