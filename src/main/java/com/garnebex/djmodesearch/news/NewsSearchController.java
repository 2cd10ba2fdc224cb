/*
 * Coordinates a news keyword search between the view helper and the data service. onKeywordChanged
 * switches between the recent-keyword list and the suggestion list, and for a non-empty keyword it
 * records the keyword and sends a request. onNewsSearchResult shows the reply's symbol IDs as
 * suggestions only when the reply's name matches the last recorded keyword. Choosing a keyword
 * reaches openNewsPage through the helper, which hands it to the listener set by
 * setNewsItemAction.
 */
package com.garnebex.djmodesearch.news;

import android.content.Context;
import android.view.ViewGroup;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.news.SymbolList;
import com.garnebex.djcore.util.DjHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsSearchController
{
	private static final Logger logger = LoggerFactory.getLogger( NewsSearchController.class );
	protected Context mContext;
	protected DataManager mSymbolSvc;
	private NewsDataHolder mNewsDataEntry = null;
	protected NewsSearchHelper mNewHelper;
	protected OnNewsPageListener mNewsItemAction;
	// / suggest List Data for keyword
	protected List<String> mSuggestListData;
	// 搜尋幾則新聞
	protected int mNewsSearchSize = 60;
	private String mNewsSearchKeyword = "";
	
	
	public NewsSearchController( Context context, DataManager symbolSvc )
	{
		this.mNewHelper = new NewsSearchHelper( context, this );
		this.mSymbolSvc = symbolSvc;
		this.mNewsDataEntry = new NewsDataHolder();
	}
	
	public void setNewsItemAction( OnNewsPageListener newsItemAction )
	{
		this.mNewsItemAction = newsItemAction;
	}
	
	public void onKeywordChanged( String keyword )
	{
		// Cleared first, so an empty keyword shows no leftover suggestions and a new keyword
		// starts from an empty list.
		this.mNewHelper.clearSuggestions();//清空上一次的提示列表
		if ( DjHelper.isNullOrEmpty( keyword ) )
		{
			this.mNewHelper.setRecentVisible( true );
			this.mNewHelper.setSuggestVisible( false );
			this.mNewHelper.setProgressVisible( false );
		}
		else
		{
			this.mNewHelper.setRecentVisible( false );
			this.mNewHelper.setSuggestVisible( true );
			this.mNewHelper.setProgressVisible( true );// 設定ProgressBar 顯示
			this.requestNewsSearch( keyword );
		}
	}
	
	public void onNewsSearchResult( boolean success, SymbolList result )
	{
		if ( result == null )
			return;
		String identifier = result.getName();
        // Replies for an older keyword are skipped, so a slow response can't overwrite suggestions
        // for the current one; after reset the stored keyword is empty, so no reply matches.
        if ( !DjHelper.isNullOrEmpty( identifier ) && identifier.equals( mNewsSearchKeyword ) )
        {
			this.mSuggestListData = this.mNewsDataEntry.loadNews( result );
			mNewHelper.setSuggestions( mSuggestListData );// 加入新的result
			mNewHelper.setProgressVisible( false );// 設定ProgressBar 關閉
        }
		// Every non-null result goes to the symbol service, matched or not.
		forwardSearchResult( result );
	}
	
	private void forwardSearchResult( SymbolList result )
	{
		if ( result == null )
			return;
		
		this.mSymbolSvc.addSymbolDetail( result );
	}
	
	/**
	 * request to News Server
	 * @param keyword keyword to search
	 */
	private void requestNewsSearch( String keyword )
	{
		// Stored before the request is sent so the reply's name can be compared with it.
		this.mNewsSearchKeyword = keyword;
		this.mSymbolSvc.setTimeout( keyword, mNewsSearchSize );
	}
	
	public ViewGroup getSearchView()
	{
		return this.mNewHelper.getSearchView();
	}
	
	public void openNewsPage( final String key )
	{
		// setNewsItemAction must have been called first; the listener field starts null.
		this.mNewsItemAction.onOpenNewsPage( key );
	}
	
	public interface OnNewsPageListener
	{
		public void onOpenNewsPage( String uri );
	}
	
	public void reset()
	{
		if ( this.mNewsDataEntry != null )
		{
			this.mNewsDataEntry.clearNews();
		}
		this.mNewsSearchKeyword = "";
	}
	
	public void refreshRecentKeywords()
	{
		this.mNewHelper.refreshRecentList();
	}
	
	public void submitKeyword( String keyword )
	{
		this.mNewHelper.searchKeyword( keyword );
	}
	
}
