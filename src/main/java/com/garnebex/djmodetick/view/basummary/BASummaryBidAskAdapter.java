/*
 * Feeds a ListView a table of bid/ask summary figures: getView turns a row position into either
 * the header row or a data row, filling four FieldTextView cells per row. The first cell of a data
 * row takes a label from a string-array resource. The other three take ColorTextField values that
 * the shared BidAskSummaryUpdater's TickSummaryFields returns for the keys in mBidAskRows. The
 * owning view must call setDisplayOptions before the list first inflates rows, because font and
 * line settings are applied only when a row view is created.
 */
package com.garnebex.djmodetick.view.basummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djmodetick.alert.BidAskSummaryUpdater;

public class BASummaryBidAskAdapter  extends BaseAdapter {
	
	/**
	 * Each row lists the keys for the size, transaction and average columns; data position p reads
	 * row p-1, so position 2 with column i=2 gives mBidAskRows[1][1], Field_AskTransaction.
	 */
	private static int[][] mBidAskRows = { 
		{TickSummaryFields.Field_BidSize, TickSummaryFields.Field_BidTransaction, TickSummaryFields.Field_BidAverage },
		{TickSummaryFields.Field_AskSize, TickSummaryFields.Field_AskTransaction, TickSummaryFields.Field_AskAverage },
		{TickSummaryFields.Field_MakeSize, TickSummaryFields.Field_MakeTransaction, TickSummaryFields.Field_MakeAverage },
		{TickSummaryFields.Field_BADiffSize, TickSummaryFields.Field_BADiffTransaction, TickSummaryFields.Field_BADiffAverage },
	};
	
	private BidAskSummaryUpdater mSymbolTSEBidAskWrapper;
	private String[] mHeaders;
	private String[] mLeabels;
	private Context mContext;

	private int mFontIndex;
	private float mLineNumber;
	
	public BASummaryBidAskAdapter(Context context, BidAskSummaryUpdater symbolTSEBidAskWrapper) {
		mSymbolTSEBidAskWrapper = symbolTSEBidAskWrapper;
		mContext = context;
		// Header entries fill cells 1 to 3 of the header row, so at least three are needed.
		mHeaders = mContext.getResources().getStringArray(TickResourceIds.ArrayIds.quote_summary_bidask_headers);
		// Label i titles data row i+1 and also selects row i of mBidAskRows, so there should be no
		// more labels than rows in that table.
		mLeabels = mContext.getResources().getStringArray(TickResourceIds.ArrayIds.quote_summary_bidask_labels);
	}
	
	public void setDisplayOptions(int fontIndex, float lineNumber) {
		mFontIndex = fontIndex;
		mLineNumber = lineNumber;
	}

	@Override
	public int getCount() {
		// Without labels the list shows nothing, not even the header row.
		if(mLeabels == null) {
			return 0;
		}
		// one header row plus one row per label
		return mLeabels.length+1;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built from their position alone, so no item object or stable id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BidAskViewHolder holder = null;		
		// A new row looks up its four cells once and keeps them in the tag; a reused row keeps the
		// font and line count it got when it was inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(TickResourceIds.LayoutIds.layout_tick_basummary_view_item, null);
			holder = new BidAskViewHolder();
			holder.mFieldTextViews = new FieldTextView[4];
			holder.mFieldTextViews[0] = (FieldTextView)convertView.findViewById(TickResourceIds.IdKeys.id_basummary_row_item1);
			holder.mFieldTextViews[0].setUIFont(mFontIndex);
			holder.mFieldTextViews[0].setLineNum(mLineNumber);
			holder.mFieldTextViews[1] = (FieldTextView)convertView.findViewById(TickResourceIds.IdKeys.id_basummary_row_item2);
			holder.mFieldTextViews[1].setUIFont(mFontIndex);
			holder.mFieldTextViews[1].setLineNum(mLineNumber);
			holder.mFieldTextViews[2] = (FieldTextView)convertView.findViewById(TickResourceIds.IdKeys.id_basummary_row_item3);
			holder.mFieldTextViews[2].setUIFont(mFontIndex);
			holder.mFieldTextViews[2].setLineNum(mLineNumber);
			holder.mFieldTextViews[3] = (FieldTextView)convertView.findViewById(TickResourceIds.IdKeys.id_basummary_row_item4);
			holder.mFieldTextViews[3].setUIFont(mFontIndex);
			holder.mFieldTextViews[3].setLineNum(mLineNumber);
			
			convertView.setTag(holder);
		} else {
			holder = (BidAskViewHolder) convertView.getTag();
		}
		// The summary is read each time a row is bound, so a rebind after notifyDataSetChanged
		// picks up its current fields.
		TickSummaryFields bidAskItem = mSymbolTSEBidAskWrapper.getBidAskItem();
		if(position == 0) {
			// header row: empty corner cell, then the column headers
			for(int i=0; i<holder.mFieldTextViews.length; i++) {
				if(i==0) {
					holder.mFieldTextViews[i].setField(new TextField(""));
				} else {
					holder.mFieldTextViews[i].setField(new TextField(mHeaders[i-1]));
				}
			}
		} else {
			for(int i=0; i<holder.mFieldTextViews.length; i++) {
				if(i==0) {
					holder.mFieldTextViews[i].setField(new TextField(mLeabels[position-1]));
				} else {
					final ColorTextField field = bidAskItem.getField(mBidAskRows[position-1][i-1]);
					// A null field shows an empty cell.
					if(field != null) {
						holder.mFieldTextViews[i].setField(field);
					} else {
						holder.mFieldTextViews[i].setField(new TextField(""));
					}
				}
			}
		}		
		return convertView;
	}	
	
	static class BidAskViewHolder{
		FieldTextView[] mFieldTextViews;
	}	

}
