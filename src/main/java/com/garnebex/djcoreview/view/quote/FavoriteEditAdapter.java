/*
 * Backs a drag-sort list for editing a list of symbol nodes, where each row shows a node's code
 * and the list view's remove and drop callbacks edit the shared list in place. After each edit it
 * passes the list to the parent adapter's groups again and refreshes both this adapter and the
 * adapter given for the current favourites list. It then raises a changed flag that callers read
 * through isCacheChanged.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.column.NavigationAdapter;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.List;

public class FavoriteEditAdapter extends NavigationAdapter implements DragSortListView.RemoveListener, DragSortListView.DropListener
{
	protected Context mContext;
	protected int mFontIndex;
	protected List<SymbolNode> mListViewCache;
	/**
	 * Resource ids for the row layout and its child views, resolved once in the static block
	 * below.
	 */
	protected static final int ID_LAYOUT_EDITCOMMONUSE_LISTITEM;
	protected static final int ID_REMOVE_IMAGE;
	protected static final int ID_GROUP_NAME;
	protected static final int ID_DRAG_IMAGE;
	/**
	 * Row height is this multiple of the font height at mFontIndex; see getView.
	 */
	protected static final float MULTIPLE_FONT_HEIGHT = 2.5f;

	NavigationAdapter mCurrentFavListAdapter = null;
	/**
	 * Set true by any remove or drop that changes the list, and not cleared by this class after
	 * construction, so it tells whether the list was edited since this adapter was built.
	 */
	public boolean mIsCacheChange = false;
	
	// Init
	static
	{
		ID_LAYOUT_EDITCOMMONUSE_LISTITEM = ResourceIds.LayoutIds.layout_editcommonuse_list_item;
		ID_REMOVE_IMAGE = ResourceIds.IdRes.id_item_remove_image;
		ID_GROUP_NAME = ResourceIds.IdRes.id_editcommonuse_group_name;
		ID_DRAG_IMAGE = ResourceIds.IdRes.id_item_drag_image;

	}
	
	
	/**
	 * items becomes both the parent adapter's groups and the edited cache; curListAdapter may be
	 * null, in which case only this adapter is refreshed after edits.
	 */
	public FavoriteEditAdapter(Context context, List<SymbolNode> items,NavigationAdapter curListAdapter, String selectedGItem)
	{
		super(context);
		setGroups(items);
		setSelectedHashCode(selectedGItem);
		
		mContext = context;

		mFontIndex = 0;
		// Holds the caller's list, not a copy; remove and drop change it for both sides.
		mListViewCache = items;
		mCurrentFavListAdapter = curListAdapter;
		
		mIsCacheChange = false;
	}
	
	public List<SymbolNode> getCacheList()
	{

		return mListViewCache;
	}
	public boolean isCacheChanged()
	{
		return mIsCacheChange;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GroupItemHolder holder = null;
		View v = null;
		// The row's node is read by position before any inflation, so position must be within the
		// current cache size.
		SymbolNode data = mListViewCache.get(position);
		
		if (convertView == null)
		{
			// Regular bind
			ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(mContext).inflate(ID_LAYOUT_EDITCOMMONUSE_LISTITEM, parent, false);
			
			// Example: a font height of 20 gives round(20 * 2.5) = 50 pixels per row; the height
			// is set only when a row is first inflated, so recycled rows keep the height from
			// their creation.
			int height = Math.round(ThemeManager.getInstance().getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT); 
			viewGroup.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			
			holder = new GroupItemHolder(viewGroup);
			
			String symId = mListViewCache.get(position).getCode();
			
			// Set item caption
			holder.mGroupName.setText(symId);
			
			viewGroup.setTag(holder);
			v = viewGroup;
			
		}
		else
		{
			// last scene binding
			holder = (GroupItemHolder) convertView.getTag();
			// Recycled rows reuse the holder stored as the tag at inflation; bindItem below then
			// overwrites the caption with the new position's code.
			v = convertView;
		}
		
		
		
		holder.bindItem(data);
		
		return v;
	}
	
	private class GroupItemHolder 
	{
		protected View mView;
		protected UIFontTextView mGroupName;
		protected XImageView mRemoveImage;
		protected XImageView mDragImage;
		
		public GroupItemHolder(View view)
		{
			mView = view;
			mGroupName = (UIFontTextView)view.findViewById(ID_GROUP_NAME);
			mRemoveImage = (XImageView)mView.findViewById(ID_REMOVE_IMAGE);
			mDragImage = (XImageView)mView.findViewById(ID_DRAG_IMAGE);
		}
		
		public void bindItem(SymbolNode data)
		{
			// A null node leaves the previous caption in place, which on a recycled row is another
			// node's code.
			if(null != data)
			{
				mGroupName.setText(data.getCode());
			}
		}
	}
	

	@Override
	public void remove(int which)
	{
		// which indexes the cache directly; the list shrinks before setAllGroups, so the parent
		// adapter and both list views see the new contents together.
		if(null != mListViewCache){
			mListViewCache.remove(which);
			setAllGroups(mListViewCache);
			this.notifyDataSetChanged();
			if(mCurrentFavListAdapter!=null){
				mCurrentFavListAdapter.notifyDataSetChanged();
			}
		
			mIsCacheChange = true;
			
		}
	}


	@Override
	public void drop(int from, int to)
	{
		// Dropping an item back on its own slot changes nothing and leaves the changed flag
		// untouched.
		if(from != to)
		{
			if(null != mListViewCache){
				// Moves by removing first, so to is an index into the shortened list: with [A, B,
				// C, D], drop(0, 2) gives [B, C, A, D].
				mListViewCache.add(to, mListViewCache.remove(from));
				
				setAllGroups(mListViewCache);
				this.notifyDataSetChanged();
				
				if(mCurrentFavListAdapter!=null)
					mCurrentFavListAdapter.notifyDataSetChanged();
				
				mIsCacheChange = true;
			}
		}
	}
}
