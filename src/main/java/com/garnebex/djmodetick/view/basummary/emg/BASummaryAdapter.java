/*
 * Feeds a ListView with a broker bid/ask summary table. Row 0 is a header whose four labels come
 * from a string-array resource, and each later row shows the bid broker, bid size, ask broker and
 * ask size of one EmgBidAskList entry. getView recycles row views through a holder kept in the
 * view tag, so each row view is inflated and searched for its four cells only once. clearData has
 * the list refresh its items and then tells the ListView to redraw.
 */
package com.garnebex.djmodetick.view.basummary.emg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodetick.TickResourceIds.ArrayIds;
import com.garnebex.djmodetick.TickResourceIds.IdKeys;
import com.garnebex.djmodetick.TickResourceIds.LayoutIds;
import com.garnebex.djmodetick.alert.EmgBidAskList;

public class BASummaryAdapter extends BaseAdapter {
    private EmgBidAskList mWrapper;
    private Context mContext;
    private String[] mLeabels;
    private float mRowNumber;
    private int mFontIndex;
    
    public BASummaryAdapter(Context context, EmgBidAskList tickData) {
        this.mContext = context;
        this.mWrapper = tickData;
        // Header labels are read once, at construction; getView reads indexes 0 to 3, so the array
        // must hold at least four entries.
        this.mLeabels = context.getResources().getStringArray(ArrayIds.quote_summary_emg_bidask_headers);
    }

    @Override
    public int getCount() {
        // The extra one is the header row, so an empty list still shows one row, the header, and
        // getCount is never zero.
        return mWrapper.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from mWrapper in getView, so getItem gives nothing and every
        // item id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        BASummaryViewHolder holder;

        // A null convertView means a new row, with its holder stored as the tag. Otherwise the
        // holder comes back from the tag. Every row uses the same layout, so the cast holds.
        if(convertView == null) {
            holder = new BASummaryViewHolder();
            rowView = LayoutInflater.from(mContext).inflate(LayoutIds.layout_tick_emg_basummary_view_item, null);
            holder.mItem1 = (FieldTextView) rowView.findViewById(IdKeys.id_emg_basummary_row_item1);
            holder.mItem2 = (FieldTextView) rowView.findViewById(IdKeys.id_emg_basummary_row_item2);
            holder.mItem3 = (FieldTextView) rowView.findViewById(IdKeys.id_emg_basummary_row_item3);
            holder.mItem4 = (FieldTextView) rowView.findViewById(IdKeys.id_emg_basummary_row_item4);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (BASummaryViewHolder) convertView.getTag();
        }

        // Each branch sets all four cells, so a recycled view never keeps a value from the row it
        // showed before.
        if(position == 0) { // header
            holder.mItem1.setField(new TextField(mLeabels[0]));
            holder.mItem2.setField(new TextField(mLeabels[1]));
            holder.mItem3.setField(new TextField(mLeabels[2]));
            holder.mItem4.setField(new TextField(mLeabels[3]));
        } else {
            // Data rows are shifted by the header: position 3 reads list item 2. A null entry is
            // shown as four blank text fields.
            BASummaryRow rowData = mWrapper.getItem(position - 1);
            holder.mItem1.setField(rowData == null ? new TextField("") : rowData.bidBrokerName);
            holder.mItem2.setField(rowData == null ? new TextField("") : rowData.bidSize);
            holder.mItem3.setField(rowData == null ? new TextField("") : rowData.askBrokerName);
            holder.mItem4.setField(rowData == null ? new TextField("") : rowData.askSize);
        }

        return rowView;
    }
    
    /**
     * This does nothing until a list is attached. Notifying after refreshItems lets the ListView
     * redraw from the reset list.
     */
    public void clearData() {
        if(mWrapper != null) {
            mWrapper.refreshItems();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Caches the four cells of one row view so getView can skip findViewById on reuse.
     */
    static class BASummaryViewHolder {
        FieldTextView mItem1;
        FieldTextView mItem2;
        FieldTextView mItem3;
        FieldTextView mItem4;
    }
}
