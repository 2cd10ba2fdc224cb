/*
 * Lists search results by symbol id: the id list sets the row count and order, and each non-empty
 * id is looked up in the item map for its display name and SymbolDetail. Both collections must be
 * set before rows are drawn, and the map must hold an entry for every non-empty id, since the
 * lookup result is dereferenced directly. The row's SymbolDetail is kept in a SymbolViewHolder
 * stored as the view tag, which is where the shared click listener can read it, as getItem returns
 * null.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;
import com.garnebex.djcoreview.view.ResourceIds.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SymbolSearchAdapter extends BaseAdapter
{
    /**
     * Starts empty, so getCount is 0 until ids are set; setSymbolIDs(null) also gives 0.
     */
    private List<String> mSymbolIDs = new ArrayList<String>();
    /**
     * Keyed by the same strings as mSymbolIDs; it has no effect on the row count.
     */
    private Map<String, SymbolDetail> mItemMap;

    private Context mContext;
    private View.OnClickListener mOnClickSearchItemListener;

    public SymbolSearchAdapter(Context context)
    {
        this.mContext = context;
    }

    public void setSymbolIDs(List<String> list)
    {
        mSymbolIDs = list;
    }

    public void setItemMap(Map<String, SymbolDetail> list)
    {
        mItemMap = list;
    }

    public void setOnClickSearchItemListener(View.OnClickListener listener)
    {
        mOnClickSearchItemListener = listener;
    }

    @Override
    public int getCount()
    {

        if (mSymbolIDs == null)
        {
            return 0;
        }

        return mSymbolIDs.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SymbolViewHolder groupViewHolder;
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the same row layout as GroupMenuAdapter.
            convertView = mInflater.inflate(LayoutIds.layout_fo_menu_list_item, parent, false);

            groupViewHolder = new SymbolViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        }
        else
        {
            groupViewHolder = (SymbolViewHolder) convertView.getTag();
        }

        String item = mSymbolIDs.get(position);
        // A null or empty id clears the recycled row's earlier content and listener.
        if (item != null && !item.equals(""))
        {
            // Example: for an id the map maps to a SymbolDetail with dispName "ABC", the row shows
            // "ABC" and its holder keeps that same SymbolDetail.
            groupViewHolder.mGroupName.setText(mItemMap.get(item).dispName);
            groupViewHolder.mSymbolSearchItem = mItemMap.get(item);

            convertView.setOnClickListener(mOnClickSearchItemListener);
        }
        else
        {
            groupViewHolder.mGroupName.setText("");
            groupViewHolder.mSymbolSearchItem = null;
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    public class SymbolViewHolder
    {
        public TextView mGroupName;
        public ImageView mRightIcon;
        public SymbolDetail mSymbolSearchItem;

        public SymbolViewHolder(View v)
        {
            this.mGroupName = (TextView) v.findViewById(ViewIds.id_fo_menu_list_item_group_name);
            this.mRightIcon = (ImageView) v.findViewById(ViewIds.id_fo_menu_list_item_right_icon);
            // The right icon is shown on every row.
            this.mRightIcon.setVisibility(View.VISIBLE);
        }
    }
}
