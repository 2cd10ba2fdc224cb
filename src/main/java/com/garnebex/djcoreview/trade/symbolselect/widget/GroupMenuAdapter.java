/*
 * Lists a SymbolNode's children as rows showing each node's code, and keeps the node in a
 * GroupViewHolder stored as the row's view tag. Every row shares the one click listener set with
 * setOnClickGroupItemListener. getItem returns null, so a click handler gets the node back only
 * through that tag.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;
import com.garnebex.djcoreview.view.ResourceIds.ViewIds;

import java.util.List;

public class GroupMenuAdapter extends BaseAdapter
{
    /**
     * Set by FoMenuPagerAdapter to one node's children; null gives an empty list.
     */
    private List<SymbolNode> mGroupRowDataList;
    private Context mContext;
    private View.OnClickListener mOnClickGroupItemListener;

    public GroupMenuAdapter(Context context)
    {
        this.mContext = context;
    }

    public void setGroupRowDataList(List<SymbolNode> list)
    {
        mGroupRowDataList = list;
    }

    public void setOnClickGroupItemListener(View.OnClickListener listener)
    {
        mOnClickGroupItemListener = listener;
    }

    @Override
    public int getCount()
    {
        if (mGroupRowDataList == null)
        {
            return 0;
        }

        return mGroupRowDataList.size();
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
        GroupViewHolder groupViewHolder;
        // A new row is inflated only when no recycled view is offered; a recycled view is expected
        // to carry the GroupViewHolder tag set here.
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(LayoutIds.layout_fo_menu_list_item, parent, false);

            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        }
        else
        {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // A null entry skips binding, so a recycled row keeps the text, node and listener it had
        // before.
        if (mGroupRowDataList.get(position) != null)
        {
            groupViewHolder.mGroupName.setText(mGroupRowDataList.get(position).getCode());
            // The holder's node is refreshed on each bind, so a click on a recycled row reports
            // the node it shows now.
            groupViewHolder.mGroupData = mGroupRowDataList.get(position);
            convertView.setOnClickListener(mOnClickGroupItemListener);
        }

        return convertView;
    }

    public class GroupViewHolder
    {
        public TextView mGroupName;
        public ImageView mRightIcon;
        public SymbolNode mGroupData;

        public GroupViewHolder(View v)
        {
            this.mGroupName = (TextView) v.findViewById(ViewIds.id_fo_menu_list_item_group_list_name);
            this.mRightIcon = (ImageView) v.findViewById(ViewIds.id_fo_menu_list_item_right_icon);
            // The right icon is shown on every row.
            this.mRightIcon.setVisibility(View.VISIBLE);
        }
    }
}
