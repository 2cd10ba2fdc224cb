/*
 * Inflates the news search layout and manages its two lists and its progress bar. The
 * recent-keyword list and the suggestion list each get a NewsSearchAdapter, created on first data
 * and afterwards updated through setDataList and notifyDataSetChanged. An item click is turned
 * into that row's text and passed to the listener registered for its list. The helper reads the
 * lists and the progress bar through the getters to switch their visibility.
 */
package com.garnebex.djmodesearch.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djmodesearch.R2;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint( "ViewConstructor" )
public class NewsSearchView extends RelativeLayout
{
	private static final Logger logger = LoggerFactory.getLogger( NewsSearchView.class );
	protected static final int ID_NEWS_SEARCH_CLOSE = R2.Id.id_news_search_close;
	protected static final int ID_NEWS_SEARCH_RECENT_LIST = R2.Id.id_news_search_recent_listview;
	protected static final int ID_NEWS_SEARCH_KEYWORD_LIST = R2.Id.id_news_search_keyword_listview;
	protected static final int ID_NEWS_SEARCH_TEXT = R2.Id.id_news_search_edittext;
	protected static final int ID_NEWS_LIST_PROGRESSBAR = R2.Id.id_news_search_progressbar;
	protected static final int ID_NEWS_KEYBOARD_BUTTON = R2.Id.id_news_search_keyboard_button;
	private static final int LAYOUT_NEWS_SEARCH_VIEW = R2.Layout2.layout_news_search_view;
	private static final int LAYOUT_NEWS_SEARCH_ROW = R2.Layout2.layout_news_search_list_row;
	protected Context mContext;
	protected List<String> mRecentDataList = new ArrayList<String>();
	protected ListView mSearchRecentList = null;
	protected ListView mSuggestKeywordList = null;
	protected RelativeLayout mProgressBar = null;
	protected SuggestItemListener mSuggestListener = null;
	protected RecentItemListener mRecentListener = null;
	protected NewsSearchAdapter mRecentAdapter = null;
	protected NewsSearchAdapter mSuggestAdapter = null;
	
	public NewsSearchView( Context context )
	{
		super( context );

		initViews();
	}

	private void initViews()
	{
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflating with this as root attaches the layout's views to this RelativeLayout, so the
		// findViewById lookups below find them.
		layoutInflater.inflate( LAYOUT_NEWS_SEARCH_VIEW, this );

		mSearchRecentList = (ListView) findViewById( ID_NEWS_SEARCH_RECENT_LIST );
		mSuggestKeywordList = (ListView) findViewById( ID_NEWS_SEARCH_KEYWORD_LIST );
		mProgressBar = (RelativeLayout) findViewById( ID_NEWS_LIST_PROGRESSBAR );
	}

    public void setRecentDataList( List<String> news )
    {
        // The reference is kept, but the adapter works on its own copy, so later changes to this
        // list show only after another setRecentDataList call.
        this.mRecentDataList = news;
		updateRecentAdapter();
    }

	private void updateRecentAdapter()
	{
		if ( mRecentAdapter == null )
        {
			// The first call creates the adapter and binds it to the list view; later calls reuse
			// it.
			mRecentAdapter = new NewsSearchAdapter( getContext(), LAYOUT_NEWS_SEARCH_ROW, mRecentDataList );
			mSearchRecentList.setAdapter( mRecentAdapter );
		}
		else
        {
            mRecentAdapter.setDataList( mRecentDataList );
            mRecentAdapter.notifyDataSetChanged();
        }
		// Filling the recent list also hides the progress bar.
		setProgressVisible( false );
	}

	public void setOnRecentListItemClickListener( RecentItemListener listener )
	{
		mRecentListener = listener;
		// Sets the listener on mSearchRecentList, so it needs initViews to have run; the
		// constructor does that.
		mSearchRecentList.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> adapterView, View view, int position, long rowid )
			{
				// The text comes from the adapter's copy at the clicked position, not from the
				// clicked view.
				mRecentListener.onRecentItemClick( adapterView, view, position, rowid, getRecentItem( position ).toString() );
			}
		} );
	}

	private String getRecentItem( int position )
	{
		if ( mRecentAdapter != null )
		{
			return mRecentAdapter.getItemText( position ).toString();
		}
		return null;
	}

	public void clearSuggestions()
	{
		// Before the first setSuggestListData there is no adapter, and this does nothing.
		if ( mSuggestAdapter != null && mSuggestKeywordList != null )
		{
			mSuggestAdapter.clearData(); 
			mSuggestAdapter.notifyDataSetChanged();
		}
	}

	public void setSuggestListData( List<String> suggestItem )
	{
		if ( mSuggestAdapter == null )
		{
			mSuggestAdapter = new NewsSearchAdapter( getContext(), LAYOUT_NEWS_SEARCH_ROW, suggestItem );

			mSuggestKeywordList.setAdapter( mSuggestAdapter );
			mSuggestAdapter.notifyDataSetChanged();
		}
		else
		{
			mSuggestAdapter.setDataList( suggestItem );
			mSuggestAdapter.notifyDataSetChanged();
		}
	}

	public void setOnSuggestKeywordListItemClickListener( SuggestItemListener listener )
	{
		mSuggestListener = listener;
		mSuggestKeywordList.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> adapterView, View view, int position, long rowid )
			{
				// Read from the adapter's copy of the suggestions at the clicked position, before
				// the listener runs.
				String item = getSuggestItem( position ).toString();
				mSuggestListener.onSuggestItemClick( adapterView, view, position, rowid, item );
			}
		} );
	}
	
	private String getSuggestItem( int position )
	{
		if ( mSuggestAdapter != null )
		{
			return mSuggestAdapter.getItemText( position ).toString();
		}
		return null;
	}

	public static interface RecentItemListener
	{
		void onRecentItemClick( AdapterView<?> parent, View view, int position, long id, String symbol );
	}

	public static interface SuggestItemListener
	{
		void onSuggestItemClick( AdapterView<?> parent, View view, int position, long id, String symbol );
	}

	public ListView getSuggestResultList()
	{
		return mSuggestKeywordList;
	}
	
	public RelativeLayout getProgressBarLayout()
	{
		return mProgressBar;
	}
	public ListView getRecentResultList()
	{
		return mSearchRecentList;
	}
	
	/**
	 * INVISIBLE hides the progress bar but keeps its space in the layout, unlike GONE.
	 */
	private void setProgressVisible( boolean isShow )
	{
		if (isShow)
			mProgressBar.setVisibility(View.VISIBLE );
		else
			mProgressBar.setVisibility( View.INVISIBLE );
	}
	
}
