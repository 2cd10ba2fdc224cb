package com.garnebex.djmodequote;

import com.garnebex.djcore.data.field.result.RowItem;
import com.garnebex.djcore.data.field.result.RowResult;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;

import java.util.List;

/**
 * Symbol group whose list can be filled from a warrant search reply instead of the normal group
 * lookup; the search flag and last filter decide which path is taken.
 */
public class WarrantQuoteList extends QuoteSymbolGroup
{
	protected boolean mQuerySymbolByWarrantSearch = false;
	protected WarrantView.WarrantType mLastFilter = WarrantView.WarrantType.ALL;
	// Set when the last applySymbolResult refilled the symbol list.
	protected boolean mSymbolsChanged = false;
	
	/**
	 * In warrant search mode the symbol list is only cleared here and filled later by applySymbolResult.
	 */
	@Override
	public List getRowsFor( DataCategory category, String gid )
	{
		// In search mode the list is emptied and returned right away; rows arrive later through
		// applySymbolResult, which checks the group id stored here.
		if ( mQuerySymbolByWarrantSearch ) {
			this.mGroupID = gid;
			this.mIsTickDataUpdated = false;
			// An empty gid keeps the current list untouched, so a blank request does not wipe rows
			// already shown.
			if ( DjHelper.isNullOrEmpty( gid ) )
				return this.mSymbolIDList;
			this.mSymbolIDList.clear();
			releaseSymbolGroup();
			return this.mSymbolIDList;
		}
		else
			return super.getRowsFor( category, gid );
	}
	
	public boolean hasSymbolChanges()
	{
		return mSymbolsChanged;
	}

	public void setLastFilter( WarrantView.WarrantType lastFilter )
	{
		this.mLastFilter = lastFilter;
	}
	
	public void setQuerySymbolByWarrantSearch( boolean querySymbolByWarrantSearch )
	{
		mQuerySymbolByWarrantSearch = querySymbolByWarrantSearch;
	}
	
	@Override
	public void sortSymbols( int fid, FieldValue order )
	{
		// For search groups only the sort field is recorded, since the rows come from the server
		// reply rather than a local sort.
		if ( this.isWarrantSearchMode() )
			this.setField( fid, order );
		else
			super.sortSymbols( fid, order );
	}
	
	/**
	 * Set symbols list for current query group id and return true if widget should do subscribe.
	 * @param groupId group id of the request
	 * @param result last server data
	 * @param lastFilter filter of the request
	 * @return true to do subscribe
	 */
	public boolean applySymbolResult( String groupId, RowResult result, WarrantView.WarrantType lastFilter )
	{
		this.mSymbolsChanged = false;
		// Drop replies for a group or filter that is no longer current, so a late answer never
		// overwrites a newer query.
		if ( !groupId.equalsIgnoreCase( this.mGroupID ) || this.mLastFilter != lastFilter )
			return false;
		
		if ( result == null )
			return false;
		
		this.mSymbolsChanged = true;
		this.mSymbolIDList.clear();
		if ( result.mRows != null )
		{
			for ( RowItem row : result.mRows )
			{
				if ( row == null )                        
					continue;
				
				// Only the row ID is kept; the second value of the pair is always empty here.
				mSymbolIDList.add( new Pair2( row.ID, "" ) );
			}
		}
		
		// When a default sort is set and none is active yet, sorting is applied first and false is
		// returned so the caller skips subscribing for this pass.
		if ( this.mDefaultSortFid != 0 || this.mDefaultSortOrder != FieldValue.None )
		{
			if ( this.mSymbolSort == null && !this.isShowingSubtitle() )
			{
				this.sortSymbols( this.mDefaultSortFid, this.mDefaultSortOrder ); 
				return false;
			}
		}
		return true;
	}
	
	private boolean isWarrantSearchMode()
	{
		// Without a group id there is no sidebar tree to consult, so search mode is never assumed.
		if ( DjHelper.isNullOrEmpty( this.mGroupID ) )
			return false;
		SymbolTree sb = this.mSymbolService.findGroup( DataCategory.Sidebar, this.mGroupID );
		if ( sb != null && sb.getGroupInfo() != null && SearchType.Search == sb.getGroupInfo().getSearchType() )
			return true;
		return false;
	}
	
}
