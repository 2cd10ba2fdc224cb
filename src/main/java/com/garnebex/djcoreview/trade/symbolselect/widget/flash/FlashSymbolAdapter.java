/*
 * Feeds a flash-order menu page's list view from one of two sources. When a futures contract list
 * is set, it takes over the count, the items and the row binding from the SymbolDataEntry.
 * Otherwise rows come from the entry, and a row with no search item gets one built from the
 * symbol's related info. Every row reuses one list-item layout through ViewHolder. On each bind
 * the row's ContractDetail or SymbolDetail is stored on the holder, and the matching click
 * listener is set, so a listener can read the tapped row back from the view's tag.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoretrade.symbol2.ContractDetail;
import com.garnebex.djcoreview.search.symbol.SymbolDataEntry;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.List;

/**
 * The last level of a flash-order symbol menu page: either the symbols of an opened group (from
 * the SymbolDataEntry) or, once setFutureDataList is given, the contract months of a future. The
 * row of the symbol being traded is highlighted.
 */
public class FlashSymbolAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Read only while mFutureDataList is null; getSymbolItem dereferences it without a check, so
     * it must be set before symbol rows are asked for.
     */
    private SymbolDataEntry mSymbolDataEntry;
    private List<ContractDetail> mFutureDataList;

    /**
     * Compared with each bound row's symbol id to choose the highlight color; null highlights no
     * row.
     */
    private String mGivenSymbolID;

    private View.OnClickListener mOnClickSymbolItemListener;
    private View.OnClickListener mOnClickFutureItemListener;

    public FlashSymbolAdapter(Context context) {
        this.mContext = context;
    }

    public void setSymbolDataEntry(SymbolDataEntry entry) {
        this.mSymbolDataEntry = entry;
    }

    public void setFutureDataList(List<ContractDetail> dataList) {
        // A non-null list, even an empty one, switches every row to contract mode until null is
        // set again.
        this.mFutureDataList = dataList;
    }

    public void setGivenSymbolID(String symbolID) {
        this.mGivenSymbolID = symbolID;
    }

    public void setOnClickSymbolItemListener(View.OnClickListener listener) {
        this.mOnClickSymbolItemListener = listener;
    }

    public void setOnClickFutureItemListener(View.OnClickListener listener) {
        this.mOnClickFutureItemListener = listener;
    }

    @Override
    public int getCount() {
        // The futures list is checked first, so with both sources set the entry is ignored; with
        // neither set the list is empty.
        if (mFutureDataList != null)
            return mFutureDataList.size();
        if (mSymbolDataEntry != null)
            return mSymbolDataEntry.getSymbolCount();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mFutureDataList != null)
            return mFutureDataList.get(position);
        return getSymbolItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The search item of the row, or one built from the symbol's quote when the entry has none.
     */
    private SymbolDetail getSymbolItem(int position) {
        SymbolDetail item = mSymbolDataEntry.getSearchItemAt(position);
        if (item == null) {
            // No search item: the row's id is looked up so a display item can be made from it.
            String symbolID = mSymbolDataEntry.getSymbolIdAt(position);
            if (symbolID != null) {
                // Built by toDispItem from the id and the row's related info; the item stays null
                // if the entry has no id at this row either.
                item = SymbolUtils.toDispItem(symbolID, mSymbolDataEntry.getSymbolRelatedInfoAt(position), true);
            }
        }
        return item;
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

        String symbolID;
        if (mFutureDataList != null) {
            ContractDetail contract = mFutureDataList.get(position);
            // Both holder fields are written on every bind because holders are reused; a field
            // left from an earlier row would let a click handler read the wrong item.
            holder.mFutureRowData = contract;
            holder.mSymbolSearchItem = null;
            holder.mName.setText(contract.getName());
            symbolID = contract.getSymbolID();
            view.setOnClickListener(mOnClickFutureItemListener);
        } else {
            SymbolDetail item = getSymbolItem(position);
            holder.mFutureRowData = null;
            holder.mSymbolSearchItem = item;
            if (item == null) {
                // A row whose id is gone is left without text and without a click.
                holder.mName.setText("");
                view.setOnClickListener(null);
                return view;
            }
            holder.mName.setText(item.dispName);
            symbolID = item.symbolID;
            view.setOnClickListener(mOnClickSymbolItemListener);
        }

        // The null check lets a row without an id fall through to the plain color instead of
        // throwing.
        if (symbolID != null && symbolID.equals(mGivenSymbolID)) {
            holder.mName.setTextColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.color_default_30));
        } else {
            holder.mName.setTextColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.color_default_FFE6E6E6));
        }
        return view;
    }

    /**
     * Attached to each row view as its tag, so click listeners reach the row's data through
     * View.getTag.
     */
    public class ViewHolder {
        public TextView mName;
        public View mRightIcon;

        public SymbolDetail mSymbolSearchItem;
        public ContractDetail mFutureRowData;

        public ViewHolder(View view) {
            mName = (TextView) view.findViewById(ResourceIds.IdRes.id_fo_menu_list_item_group_list_name);
            mRightIcon = view.findViewById(ResourceIds.IdRes.id_fo_menu_list_item_right_icon);
            // The arrow is hidden once here, because these rows are the last level and never open
            // another one.
            mRightIcon.setVisibility(View.GONE);
        }
    }
}
