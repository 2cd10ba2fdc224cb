/*
 * Turns the up/down stock counts into a fixed three-row table, where each row pairs a label cell
 * with a value cell, two pairs per row. Each getView fetches the current BASummaryFields from the
 * shared wrapper and picks the fields listed in mRows for that position. Labels come from one flat
 * label array. Label cells get their font and neutral coloring once, when the row view is
 * inflated; value cells get only the font, so setFont must be called before rows are first
 * created.
 */
package com.garnebex.djmodesymbol.fiveprice.basummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.SymbolResources;

public class UpDownListAdapter extends BaseAdapter {
	
	private SymbolTseBaSummary mSymbolTSEBidAskWrapper;
	private Context mContext;
	private String[] mLeabels;
	/**
	 * Each row lists one or two field indices, and a row with one index leaves its second pair
	 * empty. getCount follows this array, not the label array.
	 */
	private static int[][] mRows = {
		{BASummaryFields.Field_UpStocks, BASummaryFields.Field_UpLimitStocks},
		{BASummaryFields.Field_DownStocks, BASummaryFields.Field_DownLimitStocks},
		{BASummaryFields.Field_EqualStocks}
	};
	
	private TextStyle mFont;
	
	public UpDownListAdapter(Context context, SymbolTseBaSummary el_tse_items) {
		mSymbolTSEBidAskWrapper = el_tse_items;
		mContext = context;
		mLeabels = mContext.getResources().getStringArray(SymbolResources.ArrayRes.quote_summary_updown_labels);
		
	}
	
	public void setFont(TextStyle font){
		mFont  = font;
	}
	
	@Override
	public int getCount() {
		return mRows.length;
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
	 * Columns 1 and 3 hold labels, columns 2 and 4 hold values.
	 */
	static class RowViewHolder {
		FieldTextView mRowItem1;
		FieldTextView mRowItem2;
		FieldTextView mRowItem3;
		FieldTextView mRowItem4;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(SymbolResources.LayoutRes.layout_mode_symbol_basummary_view_item, parent, false);
            viewHolder = new RowViewHolder();
            viewHolder.mRowItem1 = (FieldTextView) convertView.findViewById(SymbolResources.IdRes.id_basummary_row_item1);
            viewHolder.mRowItem1.setUIFont(mFont);
            viewHolder.mRowItem1.setUIColorEnabled(false);
            viewHolder.mRowItem1.setOptionalColorKey(SymbolResources.ColorRes.color_symbol_ba_summary_view_list_view_item_optional);
            viewHolder.mRowItem2 = (FieldTextView) convertView.findViewById(SymbolResources.IdRes.id_basummary_row_item2);
            viewHolder.mRowItem2.setUIFont(mFont);
            viewHolder.mRowItem3 = (FieldTextView) convertView.findViewById(SymbolResources.IdRes.id_basummary_row_item3);
            viewHolder.mRowItem3.setUIFont(mFont);
            viewHolder.mRowItem3.setUIColorEnabled(false);
            viewHolder.mRowItem3.setOptionalColorKey(SymbolResources.ColorRes.color_symbol_ba_summary_view_list_view_item_optional);
            viewHolder.mRowItem4 = (FieldTextView) convertView.findViewById(SymbolResources.IdRes.id_basummary_row_item4);
            viewHolder.mRowItem4.setUIFont(mFont);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (RowViewHolder) convertView.getTag();
        }
        BASummaryFields fields = mSymbolTSEBidAskWrapper.getSymbolTSEBidAskItem();
        // Example: position 1 reads mLeabels[2] and mLeabels[3] with fields 13 and 16; position 2
        // reads mLeabels[4] with field 14. The label array therefore needs at least five entries.
        int[] fieldsIndex = mRows[position];
        
        viewHolder.mRowItem1.setField(new TextField(mLeabels[position*2]));
        viewHolder.mRowItem2.setField(fields.getField(fieldsIndex[0]));
        if(fieldsIndex.length>=2){
        	// For a two-field row this index is position*2+1, the label right after the row's
        	// first label.
        	viewHolder.mRowItem3.setField(new TextField(mLeabels[position*fieldsIndex.length+1]));
        	viewHolder.mRowItem4.setField(fields.getField(fieldsIndex[1]));
        }else{
        	// Both cells of the second pair are blanked so a recycled view does not keep another
        	// row's label and value.
        	viewHolder.mRowItem3.setField(new TextField(""));
        	viewHolder.mRowItem4.setField(new TextField(""));
        }
        
		return convertView;
	}

}
