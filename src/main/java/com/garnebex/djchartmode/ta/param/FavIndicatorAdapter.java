/*
 * List adapter for the favourite-indicator editor that owns the editable list of SymbolNodes. It
 * handles the drag-sort list's remove and drop callbacks by changing that list in place and
 * handing it back to the base adapter with setAllGroups. Each row shows the indicator name plus a
 * platform badge derived from the node's symbol key. Rows for PC or script indicators get a
 * different text colour and an icon, and other rows hide the icon.
 */
package com.garnebex.djchartmode.ta.param;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.resources.AppResources;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoreview.view.quote.column.NavigationAdapter;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.imageview.XImageView;

import java.util.List;

public class FavIndicatorAdapter extends NavigationAdapter implements DragSortListView.RemoveListener, DragSortListView.DropListener
{
	/**
	 * Row height is the theme font height times this factor, rounded; a font height of 20 gives
	 * 50-pixel rows.
	 */
	protected static final float MULTIPLE_FONT_HEIGHT					  = 2.5f;
	
	// Layout
	protected static final int ID_LAYOUT_EDIT_FAV_INDICATOR_LISTITEM      = AppResources.LayoutRes.layout_edit_favindicator_list_item;

	// View IDs
	protected static final int ID_REMOVE_IMAGE					      = AppResources.IdRes.id_edit_favindicator_listitem_remove_image;
	protected static final int ID_GROUP_NAME              			      = AppResources.IdRes.id_edit_favindicator_listitem_indicator_name;
	protected static final int ID_INDICATOR_PLATFORM					  = AppResources.IdRes.id_edit_favindicator_listitem_indicator_platform;
	protected static final int ID_DRAG_IMAGE							  = AppResources.IdRes.id_edit_favindicator_listitem_drag_image;

	protected static int INDICATOR_PLATFORM_NONE					      = 0;
	protected static int INDICATOR_PLATFORM_XQM					          = 1;
	protected static int INDICATOR_PLATFORM_PC					          = 2;
	protected static int INDICATOR_PLATFORM_XSSCRIPT					  = 3;
	
	// Members
	private List<SymbolNode> mListViewCache = null;
	protected Context mContext = null;
	protected int mFontIndex = 0;
	protected String mHashCodeSpliter = ":";
	
	public FavIndicatorAdapter(Context context, List<SymbolNode> dataList, String hashCode) {
		super(context);

		setGroups(dataList);	
		setSelectedHashCode( hashCode );
		mContext = context;
		mFontIndex = 0;
		mListViewCache = dataList;
	}
	
	public List<SymbolNode> getItems()
    {
    	return mListViewCache;
    }
	
	@Override
	public void remove(int which) 
	{
		if( null != mListViewCache )
		{
			mListViewCache.remove(which);
			setAllGroups(mListViewCache);
			notifyDataSetChanged();
		}
	}

	@Override
	public void drop(int from, int to) 
	{
	    // Removing first and then inserting at the target index moves the item. Example: [A, B, C]
	    // with drop(0, 2) becomes [B, C] and then [B, C, A].
	    if( from != to && null != mListViewCache)
	    {
	    	SymbolNode temp = mListViewCache.remove(from);
	    	mListViewCache.add(to, temp);
	    	setAllGroups(mListViewCache);
	        notifyDataSetChanged();
	    }
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SymbolNode item = mListViewCache.get(position);
		ItemViewHolder holder = null;
		View itemLayout = null;

		if( convertView == null )
		{
			itemLayout = (ViewGroup)
					LayoutInflater.from(mContext)
						.inflate(ID_LAYOUT_EDIT_FAV_INDICATOR_LISTITEM, parent, false );
			
			// The height is fixed when a row is first inflated, using font index 0; recycled rows
			// keep it.
			int dragAreaHeight = Math.round(ThemeManager.getInstance().getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT);
			itemLayout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					dragAreaHeight) );
			
			holder = new ItemViewHolder(itemLayout);
			
			holder.mIndicatorName.setText(mListViewCache.get(position).getCode());
			itemLayout.setTag(holder);
		} else {
			itemLayout = convertView;
			holder = (ItemViewHolder) convertView.getTag();
		}

		// Set the item data.
		holder.bind(item);
		return itemLayout;
	}
	
	public void setHashCodeSpliter(String str ) {
		mHashCodeSpliter = str;
	}

	/**
	 * Classifies a symbol key. "10005" gives PC (at or above the PC start of 10000), "3009" gives
	 * the local platform, and "9999:G:S" gives script. A split key with any other first part, such
	 * as "12:x", and a null key both give none.
	 */
	private int getIndicatorPlatform(String id) {
		
		if (id==null)
			return INDICATOR_PLATFORM_NONE;
		
		String[] splits = id.split(mHashCodeSpliter);
		if (1 == splits.length ) { 
			int intID = Integer.parseInt(id);
			if (intID >= FavIndicatorManager.IndicatorItem.INDICATOR_TYPE_PC_START) {
				return INDICATOR_PLATFORM_PC;
			} else {
				return INDICATOR_PLATFORM_XQM;
			}
		}
		else {
			int intID = Integer.parseInt(splits[0]);
			if (FavIndicatorManager.IndicatorItem.INDICATOR_TYPE_XSScript == intID)
				return INDICATOR_PLATFORM_XSSCRIPT;

		}
		return INDICATOR_PLATFORM_NONE;
	}	

    
	
	private class ItemViewHolder {

		protected XImageView mIndicatorPlatform;
		protected XImageView mRemoveImage;
		protected XImageView mDragImage;
		protected TextView mIndicatorName;
		protected View mView;
		// Constructor
		public ItemViewHolder(View itemView) {
			mView = itemView;
			mIndicatorName = mView.findViewById(ID_GROUP_NAME);
			mRemoveImage = mView.findViewById(ID_REMOVE_IMAGE);
			mDragImage = mView.findViewById(ID_DRAG_IMAGE);
			mIndicatorPlatform = mView.findViewById(ID_INDICATOR_PLATFORM);

		}

		// Binds the data
		public void bind(SymbolNode node) {
			if (node!=null) {

				mIndicatorName.setText(node.getCode());
				// The default colour is set first so a recycled row that showed a PC or script
				// item is reset before the override below.
				mIndicatorName.setTextColor( ContextCompat.getColor(mContext, AppResources.ColorRes.color_TAParams_Default) );
				int indicatorPlatform = getIndicatorPlatform(node.getSymbol());

				if (INDICATOR_PLATFORM_NONE==indicatorPlatform || INDICATOR_PLATFORM_XQM==indicatorPlatform) {
					mIndicatorPlatform.setVisibility(View.GONE);
				}
				else {
					mIndicatorName.setTextColor( ContextCompat.getColor(mContext, AppResources.ColorRes.color_xqm_non_support_favorite_indicator) );
					mIndicatorPlatform.setVisibility(View.VISIBLE);
					if (INDICATOR_PLATFORM_PC == indicatorPlatform)
					{
						mIndicatorPlatform.setImageResource( AppResources.IconRes.icon_pc );
					}
					else {
						mIndicatorPlatform.setImageResource( AppResources.IconRes.icon_script );
					}
				}
			}
		}
	}

}
