/*
 * An ArrayAdapter that makes one row view per LookupItem, with a key TextView and a value
 * TextView. A new row gets a fixed height taken from the theme font. A recycled row gets its view
 * holder back from the tag. In both cases, bindItem then applies each field's text and colour.
 */
package com.garnebex.djtamodule.tacoreview.ta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;

import java.util.ArrayList;

public class LookupWindowAdapter extends ArrayAdapter<LookupItem>{

	protected static final float MULTIPLE_FONT_HEIGHT = 1.0f;

	protected static final int ID_LAYOUT_LOOKUP_WND_LISTITEM = com.garnebex.djcoreview.view.ViewResourceIds.LayoutIds.layout_lookup_window_item;
	protected static final int ID_LAYOUT_LOOKUP_WND_KEY = com.garnebex.djcoreview.view.ViewResourceIds.IdRes.id_lookup_window_key;
	protected static final int ID_LAYOUT_LOOKUP_WND_VALUE = com.garnebex.djcoreview.view.ViewResourceIds.IdRes.id_lookup_window_value;

	private ArrayList<LookupItem> mItems = null;

	/**
	 * Font index passed to ThemeManager.getFont to get the row height; the constructor sets it to
	 * 0.
	 */
	protected int mFontIndex;

	protected Context mContext;

	private class LookupItemHolder {
		
		protected View mView;
		protected TextView mKey;
		protected TextView mValue;
		
		/**
		 * The position this holder was last bound to, updated on both the new-row and recycled-row
		 * paths.
		 */
		protected int mItemIndex = 0;
		
		public LookupItemHolder(View item) {

			this.mView = item;
			this.mKey = (TextView) mView.findViewById(ID_LAYOUT_LOOKUP_WND_KEY);
			this.mValue = (TextView) mView.findViewById(ID_LAYOUT_LOOKUP_WND_VALUE);
		}
		
		/**
		 * Null text or style fields are skipped. A recycled row therefore keeps the previous row's
		 * text or colour for that field. item.mKey and item.mValue themselves must be non-null.
		 */
		public void bindItem(LookupItem item) {

			if (item != null) {
				if (item.mKey.first != null) {
					mKey.setText(item.mKey.first);
				}
				if (item.mKey.second != null) {
					mKey.setTextColor(item.mKey.second.getTextColor());
				}
				if (item.mValue.first != null) {
					mValue.setText(item.mValue.first);
				}
				if (item.mValue.second != null) {
					mValue.setTextColor(item.mValue.second.getTextColor());
				}
			}
		}
	}

	public LookupWindowAdapter(Context context, ArrayList<LookupItem> items) {
		super(context, ID_LAYOUT_LOOKUP_WND_LISTITEM, items);
		mItems = items;
		mContext = context;
		mFontIndex = 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LookupItem item = mItems.get(position);

		LookupItemHolder holder = null;
		
		if (convertView == null) {
			
			// Inflating with parent and attach=false gives the row its parent's layout params
			// without adding it to the parent.
			convertView = (ViewGroup) LayoutInflater.from(mContext).inflate(ID_LAYOUT_LOOKUP_WND_LISTITEM, parent, false);
			
			TextStyle font = ThemeManager.getInstance().getFont(mFontIndex);
			int size = Math.round(MULTIPLE_FONT_HEIGHT * font.fontHeight);
			// The cast truncates, so a font height of 24.7 gives rows exactly 24 px high, because
			// min and max are both set to it below.
			size = (int)font.fontHeight;

			holder = new LookupItemHolder(convertView);
			holder.mKey.setText(mItems.get(position).mKey.first);
			holder.mKey.setMinHeight(size);
			holder.mKey.setMaxHeight(size);
			holder.mValue.setText(mItems.get(position).mValue.first);
			holder.mValue.setMinHeight(size);
			holder.mValue.setMaxHeight(size);

			holder.mItemIndex = position;
			convertView.setTag(holder);
			
		} else {
			// A recycled view keeps the height fixed when it was created. This relies on the tag
			// set on the new-row path.
			holder = (LookupItemHolder)convertView.getTag();
			holder.mItemIndex = position;
			holder.mKey.setText(mItems.get(position).mKey.first);
			holder.mValue.setText(mItems.get(position).mValue.first);
		}
		
		holder.bindItem(item);

		return convertView;
	}
}
