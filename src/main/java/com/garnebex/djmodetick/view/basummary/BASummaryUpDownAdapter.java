/*
 * Feeds a ListView the up/down stock counts. Each of the three entries in mRows becomes one row of
 * two label/value pairs across four FieldTextView cells. Labels come from a string-array resource
 * read in the constructor, and values come from the TickSummaryFields held by the shared
 * BidAskSummaryUpdater. As in the bid/ask adapter, display options reach only rows inflated after
 * setDisplayOptions.
 */
package com.garnebex.djmodetick.view.basummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djmodetick.alert.BidAskSummaryUpdater;

public class BASummaryUpDownAdapter extends BaseAdapter {
	
	/**
	 * The third row has a single key, which is why getView checks the row length before filling
	 * the second pair.
	 */
	private static int[][] mRows = { 
		{TickSummaryFields.Field_UpStocks, TickSummaryFields.Field_UpLimitStocks },
		{TickSummaryFields.Field_DownStocks, TickSummaryFields.Field_DownLimitStocks },
		{TickSummaryFields.Field_EqualStocks },
	};
	
	private BidAskSummaryUpdater mSymbolTSEBidAskWrapper;
	private String[] mLeabels;
	private Context mContext;

	private int mFontIndex;
	private float mRowNumber;	
	
	public BASummaryUpDownAdapter(Context context, BidAskSummaryUpdater symbolTSEBidAskWrapper) {
		mSymbolTSEBidAskWrapper = symbolTSEBidAskWrapper;
		mContext = context;
		// Labels are stored in pairs per row: row 0 uses entries 0 and 1, row 1 uses 2 and 3, and
		// row 2 uses only 4, so at least five entries are needed.
		mLeabels = mContext.getResources().getStringArray(TickResourceIds.ArrayIds.quote_summary_updown_labels);
	}
	
	public void setDisplayOptions(int fontIndex, float rowNumber) {
		mFontIndex = fontIndex;
		mRowNumber = rowNumber;
	}

	@Override
	public int getCount() {
		// The row count follows mRows, not the label array, and there is no header row.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpDownViewHolder holder = null;		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(TickResourceIds.LayoutIds.layout_tick_basummary_view_item, null);
			holder = new UpDownViewHolder();
			holder.mRowItem1 = (FieldTextView)convertView.findViewById(TickResourceIds.IdKeys.id_basummary_row_item1);
			holder.mRowItem1.setUIFont(mFontIndex);
			holder.mRowItem1.setLineNum(mRowNumber);
			holder.mRowItem2 = (FieldTextView)convertView.findViewById(TickResourceIds.IdKeys.id_basummary_row_item2);
			holder.mRowItem2.setUIFont(mFontIndex);
			holder.mRowItem2.setLineNum(mRowNumber);
			holder.mRowItem3 = (FieldTextView)convertView.findViewById(TickResourceIds.IdKeys.id_basummary_row_item3);
			holder.mRowItem3.setUIFont(mFontIndex);
			holder.mRowItem3.setLineNum(mRowNumber);
			holder.mRowItem4 = (FieldTextView)convertView.findViewById(TickResourceIds.IdKeys.id_basummary_row_item4);
			holder.mRowItem4.setUIFont(mFontIndex);
			holder.mRowItem4.setLineNum(mRowNumber);
			
			convertView.setTag(holder);
		} else {
			holder = (UpDownViewHolder) convertView.getTag();
		}
		TickSummaryFields bidAskItem = mSymbolTSEBidAskWrapper.getBidAskItem();
		final int[] cells = mRows[position];
		// each row shows label/value pairs; rows with a single cell leave the second pair blank
		holder.mRowItem1.setField(new TextField(mLeabels[position*2]));
		holder.mRowItem2.setField(bidAskItem.getField(cells[0]));
		if(cells.length >= 2) {
			// Here cells.length is 2, so the index equals position*2+1; for position 1 that is
			// label 3, shown beside Field_DownLimitStocks.
			holder.mRowItem3.setField(new TextField(mLeabels[position*cells.length+1]));			
			holder.mRowItem4.setField(bidAskItem.getField(cells[1]));
		} else {
			holder.mRowItem3.setField(new TextField(""));			
			holder.mRowItem4.setField(new TextField(""));
		}
		return convertView;
	}	
	
	static class UpDownViewHolder{
		FieldTextView mRowItem1;
		FieldTextView mRowItem2;
		FieldTextView mRowItem3;
		FieldTextView mRowItem4;
	}	

}
