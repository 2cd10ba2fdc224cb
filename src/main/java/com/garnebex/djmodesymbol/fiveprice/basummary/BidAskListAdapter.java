/*
 * Turns the bid/ask part of the summary into a table: row 0 is a header, and each later row shows
 * one label and three cells taken from BASummaryFields. The row count comes from the label array
 * loaded at construction, plus one for the header. Each getView fetches the current
 * BASummaryFields from the shared SymbolTseBaSummary, so every drawn row reads whatever that
 * wrapper holds at that moment. setFont must be called before rows are first inflated, because the
 * font is applied only when a row view is created.
 */
package com.garnebex.djmodesymbol.fiveprice.basummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.SymbolResources;

public class BidAskListAdapter extends BaseAdapter {

    private SymbolTseBaSummary mSymbolTSEBidAskWrapper;
    private Context mContext;
    private String[] mHeaders;
    private String[] mLeabels;
    /**
     * Holds one entry per data row, with columns in the order size, transaction, average. Entry r
     * serves list position r+1, so the label array must have no more than four entries.
     */
    private static int[][] mBidAskRows = {
            {BASummaryFields.Field_BidSize, BASummaryFields.Field_BidTransaction, BASummaryFields.Field_BidAverage},
            {BASummaryFields.Field_AskSize, BASummaryFields.Field_AskTransaction, BASummaryFields.Field_AskAverage},
            {BASummaryFields.Field_MakeSize, BASummaryFields.Field_MakeTransaction, BASummaryFields.Field_MakeAverage},
            {BASummaryFields.Field_BADiffSize, BASummaryFields.Field_BADiffTransaction, BASummaryFields.Field_BADiffAverage},
    };

    private TextStyle mFont;
    
    public BidAskListAdapter(Context context, SymbolTseBaSummary el_tse_items) {
        mSymbolTSEBidAskWrapper = el_tse_items;
        mContext = context;
        mHeaders = mContext.getResources().getStringArray(SymbolResources.ArrayRes.quote_summary_bidask_headers);
        mLeabels = mContext.getResources().getStringArray(SymbolResources.ArrayRes.quote_summary_bidask_labels);
    }
    
    public void setFont(TextStyle font){
    	mFont = font;
    }

    @Override
    public int getCount() {
        if(mLeabels == null){
            return 0;
        }
        // The extra row is the header at position 0. A missing label array gives an empty list.
        return mLeabels.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the four cells of a row layout: column 0 is the label and columns 1 to 3 are values.
     */
    static class ItemViewHolder {
        FieldTextView[] mFieldTextViews;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(SymbolResources.LayoutRes.layout_mode_symbol_basummary_view_item, parent, false);
            viewHolder = new ItemViewHolder();
            viewHolder.mFieldTextViews = new FieldTextView[4];
            viewHolder.mFieldTextViews[0] = (FieldTextView) convertView.findViewById(SymbolResources.IdRes.id_basummary_row_item1);
            viewHolder.mFieldTextViews[0].setUIFont(mFont);
            viewHolder.mFieldTextViews[1] = (FieldTextView) convertView.findViewById(SymbolResources.IdRes.id_basummary_row_item2);
            viewHolder.mFieldTextViews[1].setUIFont(mFont);
            viewHolder.mFieldTextViews[2] = (FieldTextView) convertView.findViewById(SymbolResources.IdRes.id_basummary_row_item3);
            viewHolder.mFieldTextViews[2].setUIFont(mFont);
            viewHolder.mFieldTextViews[3] = (FieldTextView) convertView.findViewById(SymbolResources.IdRes.id_basummary_row_item4);
            viewHolder.mFieldTextViews[3].setUIFont(mFont);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        
        BASummaryFields fields = mSymbolTSEBidAskWrapper.getSymbolTSEBidAskItem();
        // Header row: column 0 stays blank and columns 1 to 3 take headers[0..2], so the header
        // array needs at least three entries. The color mode is set explicitly because a recycled
        // view may come from a data row.
        if(position == 0){
            viewHolder.mFieldTextViews[0].setField(new TextField(""));
            for(int i = 1; i < viewHolder.mFieldTextViews.length; i++) {
                viewHolder.mFieldTextViews[i].setField(new TextField(mHeaders[i-1]));
                viewHolder.mFieldTextViews[i].setUIColorEnabled(false);
                viewHolder.mFieldTextViews[i].setOptionalColorKey(SymbolResources.ColorRes.color_symbol_ba_summary_view_list_view_item_optional);
            }
        }else{
            viewHolder.mFieldTextViews[0].setField(new TextField(mLeabels[position-1]));
            viewHolder.mFieldTextViews[0].setUIColorEnabled(false);
            viewHolder.mFieldTextViews[0].setOptionalColorKey(SymbolResources.ColorRes.color_symbol_ba_summary_view_list_view_item_optional);
            for(int i = 1; i < viewHolder.mFieldTextViews.length; i++) {
                // Example: position 2 uses mBidAskRows[1], so column 1 shows field 3
                // (mTotalAskSize), column 2 shows field 4 and column 3 shows field 5. When
                // getField returns null the cell keeps its previous field, which on a recycled
                // view may belong to another row.
                ColorTextField field = fields.getField(mBidAskRows[position-1][i-1]);
                if(field!=null){
                    viewHolder.mFieldTextViews[i].setField(field);
                }
                // Data cells use their fields' colors, which undoes the header row's setting on a
                // recycled view.
                viewHolder.mFieldTextViews[i].setUIColorEnabled(true);
            }
        }
        return convertView;
    }
}
