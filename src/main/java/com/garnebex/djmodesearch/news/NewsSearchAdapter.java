/*
 * Adapts a list of strings to a ListView, inflating the given row layout and showing each string
 * in one text view with the theme's news font color. The adapter keeps its own copy of the list:
 * the constructor and setDataList copy the caller's list, and clearData empties only that copy.
 */
package com.garnebex.djmodesearch.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodesearch.R2;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsSearchAdapter extends BaseAdapter
{
	private static final Logger logger = LoggerFactory.getLogger( NewsSearchAdapter.class );
	private static final int ID_NEWS_SEARCH_NAME = R2.Id.id_news_newssearch_searchitem;
	protected Context           m_Context;
	protected int 			    m_ResourceId;
	protected List<String>	    m_dataList;
	
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	protected ColorPair mRowColorPair = mUITheme.getUiColor( R2.Color2.color_NEW_NewsFont );
	
	public NewsSearchAdapter( Context context, int id, List<String> dataList )
	{
		this.m_Context = context;
		this.m_ResourceId = id;
		this.m_dataList = copyList( dataList );
	}

    public void setDataList( List<String> dataList )
    {
        this.m_dataList = copyList( dataList );
    }

    /**
     * Copies element by element so later changes to the caller's list don't reach the adapter; a
     * null source list throws a NullPointerException in the loop.
     */
    private List<String> copyList( List<String> srcList )
    {
        List<String> dstList = new ArrayList<String>();
        for ( String str : srcList )
        {
            dstList.add( str );
        }

        return dstList;
    }
	
	public void clearData()
	{
		if ( this.m_dataList != null )
			this.m_dataList.clear();
	}
	
	@Override
	public int getCount()
	{
		logger.debug( "DJNewsSearchAdapter getCount count= {}" + this.m_dataList.size() );
		return this.m_dataList.size();
	}

	@Override
	public Object getItem( int position )
	{
		return null;
	}

	@Override
	public long getItemId( int position )
	{
		return 0;
	}

	@Override
	public void notifyDataSetChanged() 
	{
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns the string at that position directly; a position outside the list throws from the
	 * list.
	 */
	public String getItemText( int position )
	{
		return this.m_dataList.get( position );
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		logger.debug( "DJNewsSearchAdapter getView position= {}", position );
		View v = convertView;// reuse the recycled view if there is one

		// A recycled view is reused as it is; otherwise a new one is inflated from m_ResourceId
		// without a parent.
		if ( v == null )
		{
			LayoutInflater vi = ( (LayoutInflater) this.m_Context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) );
			v = vi.inflate( m_ResourceId, null );// create Layout
		}

		UIFontTextView textName = (UIFontTextView) v.findViewById( ID_NEWS_SEARCH_NAME );
		
		// Text and color are set only for positions inside the list; otherwise the view keeps
		// whatever text it already had.
		if ( this.m_dataList != null
				&& position < this.m_dataList.size() )
		{
			textName.setText( this.m_dataList.get( position ) );
			textName.setTextColor( mRowColorPair.foreground );
		}
		
		return v;
	}

}
