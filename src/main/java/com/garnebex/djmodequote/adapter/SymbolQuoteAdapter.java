/*
 * Supplies quote rows for a symbol list view on top of SymbolListModel. Each symbol ID maps to one
 * cached QuoteRowModel, which getRow creates on first request and refills only when its item is
 * dirty, except subtitle rows, which are refilled on every call. After the base class rebuilds the
 * full or filtered list, the SymbolIndexMap is re-indexed so findSymbolIndexes can map a symbol ID
 * to list positions. updateStyle pushes a new PageStyle into every cached row and marks every
 * filtered item dirty, so the next getRow reapplies its data.
 */
package com.garnebex.djmodequote.adapter;

import android.content.Context;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;
import com.garnebex.djcoreview.chart.TradeChartPresenter;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolItem;
import com.garnebex.djcoreview.view.quote.column.SymbolIndexMap;
import com.garnebex.djcoreview.view.quote.column.SymbolListModel;
import com.garnebex.djcoretrade.base.TradeDataSource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SymbolQuoteAdapter extends SymbolListModel
{
	/**
	 * Keyed by symbol ID, not by position, so positions showing the same symbol share one row
	 * object; entries stay until reset or release.
	 */
	protected HashMap<String, TradeDataSource> mQuoteRowDatas = new HashMap<String, TradeDataSource>();
	protected DataManager mSymbolService;
	private SymbolIndexMap mSymbolIndexHelper = new SymbolIndexMap();
	private PageStyle mStyle;
	private boolean mOddQuoteMode = false;
	private Set<Integer> mCalcFields;
	private Context mContext;
	public SymbolQuoteAdapter( PageStyle style )
	{
		this.mStyle = style;
	}
	
	public void setSymbolService( DataManager symbolService )
	{
		this.mSymbolService = symbolService;
	}

	public void updateStyle( PageStyle style )
	{
		this.mStyle = style;
		this.mCalcFields = collectCalcFieldIds();
		applyStyleToRows();
	}
	
	public void setOddQuoteMode( boolean oddQuoteMode )
	{
		mOddQuoteMode = oddQuoteMode;
	}

	/** Set through setOddQuoteMode when the style shows per-row charts. */
	public boolean isTickContentMode()
	{
		return mOddQuoteMode;
	}

	public List<Integer> findSymbolIndexes( String pid )
	{
		return mSymbolIndexHelper.getIndices( pid );
	}
	
	/**
	 * Resetting fields leaves old values in place until getRow refills the row, so every filtered
	 * item is set dirty to force that refill on the next request.
	 */
	private void applyStyleToRows()
	{
		for ( TradeDataSource row : mQuoteRowDatas.values() )
			( (QuoteRowModel) row ).resetFields( mStyle );
		
		for ( QuoteSymbolItem item : mFilteredList )
			item.setDirty( true );
	}
	
	@Override
	protected void buildItems()
	{
		super.buildItems();
		// Indexed after super.buildItems so the index map sees the rebuilt mAllSymbolIDList.
		mSymbolIndexHelper.indexOriginal( mAllSymbolIDList );
	}
	
	@Override
	public void rebuildFilteredList( boolean triggerAlarm )
	{
		super.rebuildFilteredList( triggerAlarm );
		mSymbolIndexHelper.indexCurrent( mFilteredList );
	}
	
	@Override
	public void filterBySymbols( List<String> symbolIDs )
	{
		// The base filtering is not called; the index map builds mFilteredList from
		// mAllSymbolIDList with its own indices.
		mSymbolIndexHelper.filterIndexed( symbolIDs, mFilteredList, mAllSymbolIDList );
	}
	
	@Override
	public void applySubtitleFilter( boolean enableDefaultSort )
	{
		super.applySubtitleFilter( enableDefaultSort );
		mSymbolIndexHelper.indexCurrent( mFilteredList );
	}

	@Override
	public boolean isSelectable( int position )
	{
		// A position past the filtered list returns false instead of failing on lookup; only
		// subtitle items return true.
		if ( position >= mFilteredList.size() )
			return false;
		
		QuoteSymbolItem item = getFilteredItem( position );
		if ( item == null )
			return false;
		return item.isSubtitle();
	}
	
	@Override
	public TradeDataSource getRow( int position )
	{
		if ( position >= mFilteredList.size() )
			return null;
		
		QuoteSymbolItem item = getFilteredItem( position );
		if ( item == null )
			return null;
		
		QuoteTable table = item.getQuoteDataTable();
		StockDetail config = null;
		if ( table != null )
			config = table.getConfig();
		// A missing row is created with the current style and cached, so later calls for the same
		// symbol reuse it.
		QuoteRowModel row = (QuoteRowModel) mQuoteRowDatas.get( item.getSymbolID() );
		if ( row == null )
		{
			row = createRowData( mStyle );
			mQuoteRowDatas.put( item.getSymbolID(), row );
		}
		
		// Subtitle rows get the item's table on every call, dirty or not; other rows are refilled
		// only while dirty.
		if ( item.isSubtitle() )
		{	
			row.applySymbolData( table );
		}
		else if ( item.isDirty() )
		{
			if ( table == null )
			{
				// An item without its own table falls back to the quote service's table for its
				// symbol ID, and the config comes from that table.
				table = mQuoteService.getQuoteTable( item.getSymbolID() );
				if ( table != null )
					config = table.getConfig();
			}
			if ( config != null && config.hasMarketType() )
			{
				item.setDisplayID( config.getDisplayName() );		
				setFieldValue( table, item.getDisplayID() );
			}
			row.applyDataWithOdd( table, mOddQuoteMode );
			// Once cleared, later getRow calls return the cached row unchanged until something
			// marks the item dirty again.
			item.setDirty( false );
		}
		
		return row;
	}

	protected QuoteRowModel createRowData( PageStyle style )
	{
		return new QuoteRowModel( style );
	}
	
	private Set<Integer> collectCalcFieldIds()
	{
		Set<Integer> fids = new HashSet<Integer>();
		for ( FieldItemList segment : mStyle.getSegments() )
			for ( FieldItem fi : segment )
				fids.add( fi.getFieldID() );
		return fids;
	}
	
	@Override
	public void reset()
	{
		// Charts are released before the base reset, while mFilteredList still holds the items as
		// they stood before it.
		releaseCharts();
		super.reset();
		mQuoteRowDatas.clear();
	}
	
	public void releaseCharts()
	{
		for ( QuoteSymbolItem item : mFilteredList )
		{
			if ( item == null )
				continue;
		    TradeChartPresenter wrapper = item.getSymbolChartWrapper();
		    if ( wrapper != null )
		    {
		    	wrapper.deleteSymbolKeyRef();
		    	wrapper.clearWrapperData();
		    	if ( mSymbolService != null )
		    		wrapper.destroySymbolKey( mSymbolService );
		    	item.setSymbolChartWrapper( null );
		    }
		}
	}

	@Override
	public void release()
	{
		super.release();
		this.mStyle = null;
		if ( this.mCalcFields != null )
		{
			this.mCalcFields.clear();
			this.mCalcFields = null;
		}
		if ( this.mQuoteRowDatas != null )
		{
			this.mQuoteRowDatas.clear();
			this.mQuoteRowDatas = null;
		}
	}

}
