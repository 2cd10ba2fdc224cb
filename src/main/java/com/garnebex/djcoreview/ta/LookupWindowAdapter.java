/*
 * Adapter that turns LookupItem rows into list item views with a label TextView and a value
 * TextView, using a view holder stored in the view's tag. Newly inflated rows get their height
 * fixed to the current theme font height, while recycled rows only have their text rebound. bind
 * then applies text and color from each pair and skips null parts, so a recycled row keeps its
 * previous color when the new item has no style.
 */
package com.garnebex.djcoreview.ta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.ArrayList;

/**
 * 提示框內容adapter
 */
public class LookupWindowAdapter extends ArrayAdapter<LookupItem> {
    // 資料清單
    private ArrayList<LookupItem> mItems = null;

    // Resource ids
    protected static final float MULTIPLE_FONT_HEIGHT = 1.0f;
    protected static final int ID_LAYOUT_LOOKUP_WND_LISTITEM = ResourceIds.LayoutIds.layout_lookup_window_item;
    protected static final int ID_LAYOUT_LOOKUP_WND_KEY = ResourceIds.IdRes.id_lookup_window_key;
    protected static final int ID_LAYOUT_LOOKUP_WND_VALUE = ResourceIds.IdRes.id_lookup_window_value;

    protected Context mContext;
    /**
     * Index into the ThemeManager fonts; the constructor sets it to 0.
     */
    protected int mFontIndex; // 字型

    public LookupWindowAdapter(Context context, ArrayList<LookupItem> items){
        super(context, ID_LAYOUT_LOOKUP_WND_LISTITEM, items);

        this.mItems = items;
        mContext = context;
        mFontIndex = 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final LookupItem item = mItems.get(position);

        ItemViewHolder holder;

        if (convertView == null) {
            convertView = (ViewGroup) LayoutInflater.from(mContext).inflate(ID_LAYOUT_LOOKUP_WND_LISTITEM, parent, false);

            // The font height is read once per newly inflated row. Setting the min and max height
            // to the same pixel value fixes each TextView's height. The int cast truncates, so a
            // font height of 17.8 gives 17 px. A recycled row keeps the height it got when it was
            // inflated.
            TextStyle tsTemp = ThemeManager.getInstance().getFont(mFontIndex);
            int fontHeight = Math.round(tsTemp.fontHeight * MULTIPLE_FONT_HEIGHT);
            int fontHeightPx = (int) tsTemp.fontHeight;

            holder = new ItemViewHolder(convertView);

            holder.mKey.setText(mItems.get(position).mKey.first);
            holder.mKey.setMinHeight(fontHeightPx);
            holder.mKey.setMaxHeight(fontHeightPx);

            holder.mValue.setText(mItems.get(position).mValue.first);
            holder.mValue.setMinHeight(fontHeightPx);
            holder.mValue.setMaxHeight(fontHeightPx);

            holder.mItemIndex = position;
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder stored in its tag and only has its text refreshed.
            holder = (ItemViewHolder)convertView.getTag();

            holder.mItemIndex = position;
            holder.mKey.setText(mItems.get(position).mKey.first);
            holder.mValue.setText(mItems.get(position).mValue.first);
        } // end if()

        holder.bind(item);
        return convertView;
    }// end getView()

    // view holder
    private class ItemViewHolder {
        protected View mView;
        protected TextView mKey;
        protected TextView mValue;
        protected int mItemIndex = 0;

        public ItemViewHolder(View view) {
            mView = view;
            mKey = (TextView) mView.findViewById(ID_LAYOUT_LOOKUP_WND_KEY);
            mValue = (TextView) mView.findViewById(ID_LAYOUT_LOOKUP_WND_VALUE);
        }

        public void bind(LookupItem item) {
            // 設定顯示內容
            if(item != null){
                // item.mKey and item.mValue must themselves be non-null; only their parts are
                // null-checked.
                if (item.mKey.first != null){
                    mKey.setText(item.mKey.first);
                }

                if (item.mKey.second != null){
                    mKey.setTextColor(item.mKey.second.getTextColor());
                }

                if (item.mValue.first != null){
                    mValue.setText(item.mValue.first);
                }

                if (item.mValue.second != null) {
                    mValue.setTextColor(item.mValue.second.getTextColor());
                }
            }
        }
    }// end bind class
}
