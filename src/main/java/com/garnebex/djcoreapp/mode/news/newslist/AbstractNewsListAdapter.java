/*
 * Base for news list adapters that bind NewsListViewHolder rows, react to swipe refresh and load
 * further items on demand.
 */
package com.garnebex.djcoreapp.mode.news.newslist;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class AbstractNewsListAdapter<T> extends RecyclerView.Adapter<NewsListViewHolder> implements SwipeRefreshLayout.OnRefreshListener
{
    public abstract void loadMore();
}
