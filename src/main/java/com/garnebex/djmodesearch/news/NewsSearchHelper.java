/*
 * Owns the news search view and the recently used keywords. Choosing a suggestion or recent item,
 * or calling searchKeyword, flashes the keyword into an LRUCache created with size
 * KEYWORD_CACHE_SIZE. It then writes the whole cache to preferences as one ';'-joined string and
 * asks the controller to open the news page. The constructor builds the view before loading saved
 * keywords, and refreshRecentList reloads them and shows them in reverse of the cache's value
 * order.
 */
package com.garnebex.djmodesearch.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.base.TradeView;

import dj.util.LRUCache;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsSearchHelper extends TradeView implements NewsSearchView.RecentItemListener, NewsSearchView.SuggestItemListener
{
	private static final Logger logger = LoggerFactory.getLogger( NewsSearchHelper.class );
	private static final int KEYWORD_CACHE_SIZE = 10;
	protected NewsSearchController mNewsSearchController;
	protected NewsSearchView mNewsSearchView;
	protected EncryptedPreference m_prefs = AppContextHolder.getAppSetting();
	/**
	 * Each keyword is stored as both key and value, as searchKeyword and loadKeywordCache both do.
	 */
	protected LRUCache<String, String> mKeywordCache = new LRUCache<String, String>( KEYWORD_CACHE_SIZE );
	
	@Override
	public View getView()
	{
		return getSearchView();
	}
	
	public NewsSearchHelper( Context context, NewsSearchController controller )
	{
		super( context );
		this.mNewsSearchController = controller;
		createView();
		// Saved keywords go into the cache here but are not shown; refreshRecentList pushes them
		// to the view.
		loadKeywordCache();
	}
	
	private void createView()
	{
		mNewsSearchView = new NewsSearchView( this.mContext );
		
		mNewsSearchView.setOnSuggestKeywordListItemClickListener( (NewsSearchView.SuggestItemListener) this );
		
		mNewsSearchView.setOnRecentListItemClickListener( (NewsSearchView.RecentItemListener) this );
	}
	
	public ViewGroup getSearchView()
	{
		return mNewsSearchView;
	}

	public void clearSuggestions()
	{
		mNewsSearchView.clearSuggestions();
	}
	
	public void setSuggestions( List<String> suggestListData )
	{
		mNewsSearchView.setSuggestListData( suggestListData );
	}
	
	public void setSuggestVisible( boolean isShow)
	{
		if (isShow)
			mNewsSearchView.getSuggestResultList().setVisibility(View.VISIBLE );
		else
			mNewsSearchView.getSuggestResultList().setVisibility(View.INVISIBLE);
	}
	
	public void setRecentVisible( boolean isShow)
	{
		if (isShow)
			mNewsSearchView.getRecentResultList().setVisibility(View.VISIBLE);
		else
			mNewsSearchView.getRecentResultList().setVisibility(View.INVISIBLE);
	}
	
	public void setProgressVisible( boolean isShow)
	{
		if (isShow)
			mNewsSearchView.getProgressBarLayout().setVisibility(View.VISIBLE);
		else
			mNewsSearchView.getProgressBarLayout().setVisibility(View.INVISIBLE);
	}

	@Override
	public void onSuggestItemClick( AdapterView<?> parent,
			View view, int position, long id, String symbol )
	{
		searchKeyword( symbol );
	}
	
	//歷史狀況的keyword
	@Override
	public void onRecentItemClick( AdapterView<?> parent,
			View view, int position, long id, String symbol )
	{
		searchKeyword( symbol );
	}
	
	public void searchKeyword( String keyword )
	{
		// Null or empty keywords are ignored: nothing is cached, saved or opened.
		if ( !DjHelper.isNullOrEmpty( keyword ) )
		{
			mKeywordCache.flash( keyword, keyword );
			// The cache is written to preferences before the page is opened.
			saveKeywordCache();
			
			onKeywordSelected( keyword );
		}
	}
	
	private void onKeywordSelected( String keyword )
	{
		logger.debug( "News Keywork Search {}", keyword );
		this.mNewsSearchController.openNewsPage( keyword );
	}

	@Override
	protected void onVisibilityChanged( boolean isVisible )
	{
		// nothing
	}

	@Override
	public void release()
	{
		// nothing
	}
	
	protected List<String> getRecentKeywords()
	{
		List<String> keywords = new ArrayList<String>();
		for ( String keyword : mKeywordCache.values( new String[mKeywordCache.size()] ) )
		{
			// Inserting at index 0 reverses the order: values a, b, c become the list c, b, a.
			keywords.add( 0, keyword );
		}
		return keywords;
	}
	
	protected void saveKeywordCache()
	{
		// Builds one string with ';' only between keywords, with none leading or trailing: a, b
		// and c become "a;b;c".
		String txt = "";
		for ( String keyword : mKeywordCache.values( new String[mKeywordCache.size()] ) )
		{
			if ( txt.length() > 0 )
				txt += ";";
			txt += keyword;
		}
		m_prefs.putString( PreferenceKey.NewsSearchKeyword, txt, false );
	}
	
	protected void loadKeywordCache()
	{
		String keywordStr = m_prefs.getString( PreferenceKey.NewsSearchKeyword, false );
		if ( keywordStr != null )
		{
			// Pieces are flashed back in the order they were saved; a missing preference leaves
			// the cache as it is.
			for ( String keyword : keywordStr.split( ";" ) )
			{
				mKeywordCache.flash( keyword, keyword );	
			}
		}
	}
	
	public void refreshRecentList()
	{
		loadKeywordCache();
		mNewsSearchView.setRecentDataList( getRecentKeywords() );
	}
	
}
