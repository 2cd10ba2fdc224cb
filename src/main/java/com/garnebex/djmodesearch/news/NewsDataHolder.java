/*
 * Holds the symbol IDs of the latest news search result; loadNews replaces the list, clearNews
 * empties it in place.
 */
package com.garnebex.djmodesearch.news;

import com.garnebex.djcore.data.news.SymbolList;

import java.util.ArrayList;
import java.util.List;

public class NewsDataHolder
{
	protected List<String> mNewsData = new ArrayList<String>();

	public List<String> loadNews( SymbolList result )
	{
		return this.mNewsData = result.getSymbolIds();
	}

	public void clearNews()
	{
		this.mNewsData.clear();
	}
	
}
