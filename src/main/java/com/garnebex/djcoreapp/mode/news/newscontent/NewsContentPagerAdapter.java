/*
 * Base class for the news content pager. It also receives the button, symbol change and page
 * change callbacks from NewsContentView, and subclasses supply relation loading and the current
 * content id. Two protected flags start out false for subclasses to use.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import androidx.viewpager.widget.PagerAdapter;

import com.garnebex.djcoreapp.mode.news.model.NewsList;

public abstract class NewsContentPagerAdapter extends PagerAdapter implements NewsContentView.ButtonClickListener, NewsContentView.SymbolChangeListener, NewsContentView.PageChangeListener {

	public abstract void setRelationsRequested(boolean value);
	public abstract void loadRelations(String id, NewsList.ListType type);
    public abstract String getContentId();

    protected boolean mIsRequestRelations = false;
	protected boolean mIsRequestContentRelations = false;
}
