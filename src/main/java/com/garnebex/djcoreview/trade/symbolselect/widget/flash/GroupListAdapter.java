/*
 * Adapter that lists the children of one SymbolNode level as rows showing each node's code. Rows
 * reuse views through a GroupViewHolder kept as the view tag, and the holder also carries the
 * bound node so a shared click listener can read it from the clicked view. The row whose symbol
 * equals the given CID gets a different text color.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.List;

/**
 * 下拉頁面的 Adapter
 *
 */
public class GroupListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Null until set, in which case the count is 0.
     */
    private List<SymbolNode> mGroupRowDataList;

    private View.OnClickListener mOnClickGroupItemListener;

    private String mGivenCID;


    public GroupListAdapter(Context context) {
        this.mContext = context;
    }

    public void setGroupRowDataList(List<SymbolNode> rowDataList) {
        this.mGroupRowDataList = rowDataList;
    }

    public void setGivenCID(String givenCID){
        this.mGivenCID = givenCID;
    }

    public void setOnClickGroupItemListener(View.OnClickListener listener) {
        this.mOnClickGroupItemListener = listener;
    }

    /**
     * Parent of the first row, which is the node whose children are listed; null when there are no
     * rows.
     */
    public SymbolNode getFirstGroupParent(){
        if ((mGroupRowDataList !=null) && (mGroupRowDataList.size() > 0)){
            return mGroupRowDataList.get(0).getParent();
        }else {
            return null;
        }
    }

    @Override
    public int getCount() {
        if(mGroupRowDataList == null)
            return 0;
        else
            return mGroupRowDataList.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        GroupViewHolder holder;
        // A new row is inflated only when no view is offered for reuse; a reused view already
        // holds its holder in its tag.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(ResourceIds.LayoutIds.layout_fo_menu_list_item, container, false);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder)view.getTag();
        }


        // 更新畫面資料
        if(mGroupRowDataList.get(position) != null) {
            holder.mGroupData = mGroupRowDataList.get(position);
            holder.mGroupListName.setText(mGroupRowDataList.get(position).getCode());
            // When no CID is set the text color is left as it is.
            if(mGivenCID != null) {
                if(holder.mGroupData.getSymbol().equals(mGivenCID)) {
                    holder.mGroupListName.setTextColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.color_default_30));
                } else {
                    holder.mGroupListName.setTextColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.color_default_FFE6E6E6));
                }
            }

            // The same listener serves every row; it finds the clicked node through the holder in
            // the view's tag.
            view.setOnClickListener(mOnClickGroupItemListener);
        }
        return view;
    }


    /**
     * 緩存元件們，點選事件... 之類的
     *
     */
    public class GroupViewHolder {
        public TextView mGroupListName;
        public View mRightIcon;

        public SymbolNode mGroupData;

        public GroupViewHolder(View view) {
            mGroupListName = (TextView) view.findViewById(
                    ResourceIds.IdRes.id_fo_menu_list_item_group_list_name);
            mRightIcon = view.findViewById(
                    ResourceIds.IdRes.id_fo_menu_list_item_right_icon);
            // The right icon is made visible on every row when its holder is created.
            mRightIcon.setVisibility(View.VISIBLE);
        }
    }
}
