/*
 * Binds the keyword search results of one flash-order menu page. mSymbolIDs gives the row order
 * and mItemMap the detail for each id, so an id missing from the map becomes a blank, unclickable
 * row. No rows show until both are set, since getCount returns 0 while either is null. Each bound
 * row stores its SymbolDetail on the reused ViewHolder, so the search click listener can read the
 * tapped item from the view's tag.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keyword search results of a flash-order symbol menu page, in the order of mSymbolIDs. The row
 * of the symbol being traded is highlighted; futures rows carry the arrow of a further level (their
 * months).
 */
public class FlashSymbolListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts as an empty list; setSymbolIDs may replace it with null, which getCount treats as no
     * rows.
     */
    private List<String> mSymbolIDs = new ArrayList<String>();
    private Map<String, SymbolDetail> mItemMap;

    private View.OnClickListener mOnClickSearchItemListener;

    /**
     * Id of the symbol being traded, compared with each item's symbolID to choose the highlight
     * color.
     */
    private String mSymbolID;
    /**
     * Only ProductType.Future shows the row arrow; any other type, or null, hides it.
     */
    private ProductType mTradeType;

    public FlashSymbolListAdapter(Context context) {
        this.mContext = context;
    }

    public void setSymbolID(String symbolID) {
        this.mSymbolID = symbolID;
    }

    public void setTradeType(ProductType tradeType) {
        this.mTradeType = tradeType;
    }

    public void setItemMap(Map<String, SymbolDetail> itemMap) {
        this.mItemMap = itemMap;
    }

    public void setSymbolIDs(List<String> symbolIDs) {
        this.mSymbolIDs = symbolIDs;
    }

    public void setOnClickSearchItemListener(View.OnClickListener listener) {
        this.mOnClickSearchItemListener = listener;
    }

    @Override
    public int getCount() {
        // Checking both fields here keeps getItem and getView, which dereference both, from being
        // called while either is missing.
        if (mSymbolIDs == null || mItemMap == null)
            return 0;
        else
            return mSymbolIDs.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemMap.get(mSymbolIDs.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(ResourceIds.LayoutIds.layout_fo_menu_list_item, container, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null item means the id has no detail in the map; the else branch blanks that row.
        SymbolDetail item = mItemMap.get(mSymbolIDs.get(position));
        holder.mSymbolSearchItem = item;
        if (item != null) {
            holder.mName.setText(item.dispName);
            if (item.symbolID != null && item.symbolID.equals(mSymbolID)) {
                holder.mName.setTextColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.color_default_30));
            } else {
                holder.mName.setTextColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.color_default_FFE6E6E6));
            }
            // Set on every bind, since a recycled view may have shown the arrow for an earlier
            // row.
            holder.mRightIcon.setVisibility(mTradeType == ProductType.Future ? View.VISIBLE : View.GONE);

            view.setOnClickListener(mOnClickSearchItemListener);
        } else {
            // Text, color, arrow and listener are all reset because this view may be a recycled
            // row that had an item.
            holder.mName.setText(null);
            holder.mName.setTextColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.color_default_FFE6E6E6));
            holder.mRightIcon.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
        return view;
    }

    public class ViewHolder {
        public TextView mName;
        public View mRightIcon;

        public SymbolDetail mSymbolSearchItem;

        public ViewHolder(View view) {
            mName = (TextView) view.findViewById(ResourceIds.IdRes.id_fo_menu_list_item_group_list_name);
            // Unlike the last-level adapter's holder, the arrow is left as inflated here; getView
            // sets its visibility on every bind.
            mRightIcon = view.findViewById(ResourceIds.IdRes.id_fo_menu_list_item_right_icon);
        }
    }
}
