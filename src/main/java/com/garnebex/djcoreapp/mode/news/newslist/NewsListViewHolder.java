/*
 * Holds the child views of one news list row for a RecyclerView. Each child is looked up once by
 * resource id in the constructor, so binding code can set the title, date, thumbnail and loading
 * state without searching again.
 */
package com.garnebex.djcoreapp.mode.news.newslist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.R;

/**
 * General Purpose View holder pattern class
 *
 */
public class NewsListViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Assigned the same row view that is passed to super, so it always matches the base holder's
     * view.
     */
    public View itemView;
    TextView        newsTitle;
    TextView        newsDate;
    ImageView       thumbnail;
    ImageView       thumbnailLoading;
    ViewGroup thumbnailContainer;
    FrameLayout progressBarLayout;

    NewsListViewHolder(View itemView)
    {
        super(itemView);

        this.itemView           = itemView;
        // Each lookup returns null when the inflated row layout lacks that id, so the row layout
        // must contain all six ids for every field to be usable.
        this.newsTitle          = itemView.findViewById(R.id.id_news_list_row_title);
        this.newsDate           = itemView.findViewById(R.id.id_news_list_row_date);
        this.thumbnail          = itemView.findViewById(R.id.id_news_list_row_thumbnail);
        this.thumbnailLoading   = itemView.findViewById(R.id.id_news_list_row_thumbnail_loading);
        this.thumbnailContainer = itemView.findViewById(R.id.id_news_list_row_thumbnail_container);
        this.progressBarLayout  = itemView.findViewById(R.id.id_news_list_row_progressbar);
    }
}
