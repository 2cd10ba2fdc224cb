/*
 * Feeds a list of TickRecord rows to an Android list view, newest row first, showing a chosen set
 * of up to eight columns. The adapter keeps its own list reference instead of using the
 * ArrayAdapter's storage, so getCount and getView both read m_dataList. setVisibleColumns sets
 * on/off flags shared by every RowHolder.bindRow call, and getView sets m_IsRowColorBlack just
 * before each bindRow so rows alternate between two theme colors. Column changes and list swaps
 * reach the screen only when rows are bound again, for example after notifyDataSetChanged.
 */
package com.garnebex.djmodetick.view.simulatetick;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodetick.TickResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TickListAdapter extends ArrayAdapter<List<Object>> {

	/**
	 * Shared by every RowHolder, which reads its tick-row color pair when it is created.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	private static final Logger logger = LoggerFactory.getLogger(TickListAdapter.class);
	
	protected static final int ID_TICK_LIST_TIME = TickResourceIds.IdKeys.id_symbol_tick_list_time;
	protected static final int ID_TICK_LIST_BID = TickResourceIds.IdKeys.id_symbol_tick_list_bid;
	protected static final int ID_TICK_LIST_ASK = TickResourceIds.IdKeys.id_symbol_tick_list_ask;
	protected static final int ID_TICK_LIST_PRICE = TickResourceIds.IdKeys.id_symbol_tick_list_price;
	protected static final int ID_TICK_LIST_VOLUME = TickResourceIds.IdKeys.id_symbol_tick_list_volume;
	protected static final int ID_TICK_LIST_TOTAL_VOLUME = TickResourceIds.IdKeys.id_symbol_tick_list_total_volume;
	protected static final int ID_TICK_LIST_TICKTYPE = TickResourceIds.IdKeys.id_symbol_tick_list_ticktype;
	protected static final int ID_TICK_LIST_CONTRIBUTOR = TickResourceIds.IdKeys.id_symbol_tick_list_contributor;
	protected static final int ID_EXTENDVIEW_ROOT_VIEW = TickResourceIds.IdKeys.id_symbol_tick_list_extend_root_view;
	protected static final int ID_TICK_LIST_TEMP1 = TickResourceIds.IdKeys.id_symbol_tick_list_temp1;
	protected static final int ID_TICK_LIST_TEMP2 = TickResourceIds.IdKeys.id_symbol_tick_list_temp2;
	protected static final int ID_TICK_LIST_TICKTYPE_LAYOUT = TickResourceIds.IdKeys.id_symbol_tick_ticktype_layout;
	private final String TAG = this.getClass().getSimpleName();
	
	
	protected int m_ResourceId;
	protected boolean m_IsRowColorBlack = true;
	/**
	 * Holds the caller's list itself, not a copy, so clearDataList and outside changes act on the
	 * same list.
	 */
	protected List<TickRecord> m_dataList = null;
	
	protected boolean m_TickTimeOn = false;
	protected boolean m_TickBidOn = false;
	protected boolean m_TickAskOn = false;
	protected boolean m_TickPriceOn = false;
	protected boolean m_TickVolumeOn = false;
	protected boolean m_TickTotalVolumeOn = false;
	protected boolean m_TickTypeOn = false;
	protected boolean m_TickContributorOn = false;
	
	@Override
	public int getCount() {
		// Counts from m_dataList because the super constructor is given no items, so the
		// ArrayAdapter's own storage stays empty.
		return m_dataList.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public TickListAdapter(Context context, int resource, List<TickRecord> objects) {
		super(context, resource);
		
		m_ResourceId = resource;
		// A null list becomes a new empty list, so getCount returns 0 instead of reading null.
		if(objects == null){
			objects = new ArrayList<TickRecord>();
			objects.clear();
		}
		m_dataList = objects;
		
		
		
	}
	
	public void setDataList(List<TickRecord> objects){
		// Swaps in a new list reference; rows already on screen keep their old contents until they
		// are bound again.
		m_dataList=null;
		m_dataList=objects;
	}
	
	public void clearDataList(){
		m_dataList.clear();
	}
	
	public void setVisibleColumns(Integer[] aryColumn){
		// A null array keeps the current flags; any other array first turns every column off, so
		// only the listed columns end up on.
		if(aryColumn==null){
			return;
		}
		m_TickTimeOn = false;
		m_TickBidOn = false;
		m_TickAskOn = false;
		m_TickPriceOn = false;
		m_TickVolumeOn = false;
		m_TickTotalVolumeOn = false;
		m_TickTypeOn = false;
		m_TickContributorOn = false;
		// Each number from 1 to 8 turns on one column, other numbers are ignored and repeats
		// change nothing; for example {1, 4, 5} shows time, price and volume.
		for(Integer column : aryColumn) {
			switch(column) {
				case 1:
					m_TickTimeOn = true;
					break;
				case 2:
					m_TickBidOn = true;
					break;
				case 3:
					m_TickAskOn = true;
					break;
				case 4:
					m_TickPriceOn = true;
					break;
				case 5:
					m_TickVolumeOn = true;
					break;
				case 6:
					m_TickTotalVolumeOn = true;
					break;
				case 7:
					// bindRow shows the tick type only when m_TickTypeOn is set and the record has
					// a non-empty value.
					m_TickTypeOn = true;
					break;
				case 8:
					m_TickContributorOn = true;
					break;
				default:
					break;
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder viewHolder;
		// A new row view gets a RowHolder stored as its tag, and a recycled view reuses that
		// holder, so the findViewById lookups run once per view.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = (ViewGroup) inflater.inflate(m_ResourceId, null);
			viewHolder = new RowHolder(convertView);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (RowHolder) convertView.getTag();
		}

		if(m_dataList != null) {
			// rows are shown in reverse order, the last record first
			int indexPosition = m_dataList.size() - position - 1;
			// With 5 records, position 0 reads index 4 and position 4 reads index 0.
			TickRecord object = m_dataList.get(indexPosition);
			// Shading follows the record index, not the screen position: with 5 records, position
			// 0 is index 4, which is even, so that row takes the background color. The flag must
			// be set before bindRow, which reads it.
			if (indexPosition % 2 == 1)
				m_IsRowColorBlack = true;
			else
				m_IsRowColorBlack = false;

			if (object != null) {
				viewHolder.bindRow(object);
			}
		}
		return convertView;
	}


	/**
	 * Caches the views of one row and fills them from a TickRecord using the adapter's column
	 * flags and row-color flag.
	 */
	private class RowHolder {
		protected View m_View = null;
		protected int  m_ColumnFlag = 0;
		protected FieldTextView m_TickTime = null;
		protected FieldTextView m_TickBid = null;
		protected FieldTextView m_TickAsk = null;
		protected FieldTextView m_TickPrice = null;
		protected FieldTextView m_TickVolume = null;
		protected FieldTextView m_TickTotalVolume = null;
		protected FieldTextView m_TickType = null;
		protected LinearLayout  m_TickTypeLayout = null;
		protected FieldTextView m_TickContributor = null;
		protected FieldTextView m_TempColumn1 = null;
		protected FieldTextView m_TempColumn2 = null;
		protected ColorPair m_RowColorPair = mUITheme.getUiColor(TickResourceIds.ColorKeys.color_SYM_TickRow);
		public RowHolder(View pView) {
			m_View = pView;
			
			m_TickTime = (FieldTextView) m_View.findViewById(ID_TICK_LIST_TIME);
			m_TickBid = (FieldTextView) m_View.findViewById(ID_TICK_LIST_BID);
			m_TickAsk = (FieldTextView) m_View.findViewById(ID_TICK_LIST_ASK);
			m_TickPrice = (FieldTextView) m_View.findViewById(ID_TICK_LIST_PRICE);
			m_TickVolume = (FieldTextView) m_View.findViewById(ID_TICK_LIST_VOLUME);
			m_TickTotalVolume = (FieldTextView) m_View.findViewById(ID_TICK_LIST_TOTAL_VOLUME);
			m_TickType = (FieldTextView) m_View.findViewById(ID_TICK_LIST_TICKTYPE);
			m_TickContributor = (FieldTextView) m_View.findViewById(ID_TICK_LIST_CONTRIBUTOR);
			m_TempColumn1 = (FieldTextView) m_View.findViewById(ID_TICK_LIST_TEMP1);
			m_TempColumn2 = (FieldTextView) m_View.findViewById(ID_TICK_LIST_TEMP2);
			m_TickTypeLayout = (LinearLayout) m_View.findViewById(ID_TICK_LIST_TICKTYPE_LAYOUT);
		}
		
		
		public void bindRow(TickRecord pRowData) {
			// Reset on each bind because a recycled holder still has the count from its previous
			// row.
			m_ColumnFlag = 0;
			// Odd record indices paint the row with the pair's foreground color, even ones with
			// its background color.
			if(m_IsRowColorBlack) {
				m_View.setBackgroundColor(m_RowColorPair.foreground);
			}
			else {
				m_View.setBackgroundColor(m_RowColorPair.background);
			}
			// A null record leaves every column as the previous bind left it; only the row color
			// is updated.
			if(pRowData != null) {


				if(m_TickTimeOn) {
					m_TickTime.setVisibility(View.VISIBLE);
					m_TickTime.setField(pRowData.getTime());
					m_ColumnFlag ++;
				}else{
					m_TickTime.setVisibility(View.GONE);
				}
				if(m_TickBidOn) {
					m_TickBid.setVisibility(View.VISIBLE);
					m_TickBid.setField(pRowData.getBid());
					m_TickBid.setFillBackgroundEnable(true);
					m_ColumnFlag ++;
				}else{
					m_TickBid.setVisibility(View.GONE);
				}
				
				if(m_TickAskOn) {
					m_TickAsk.setVisibility(View.VISIBLE);
					m_TickAsk.setField(pRowData.getAsk());
					m_TickAsk.setFillBackgroundEnable(true);
					m_ColumnFlag ++;
				}else{
					m_TickAsk.setVisibility(View.GONE);
				}
				
				if(m_TickPriceOn) {
					m_TickPrice.setVisibility(View.VISIBLE);
					m_TickPrice.setField(pRowData.getPrice());
					m_TickPrice.setFillBackgroundEnable(true);
					m_ColumnFlag ++;
				}else{
					m_TickPrice.setVisibility(View.GONE);
				}
				if(m_TickVolumeOn) {
					m_TickVolume.setVisibility(View.VISIBLE);
					m_TickVolume.setField(pRowData.getVolume());
					m_ColumnFlag ++;
				}else{
					m_TickVolume.setVisibility(View.GONE);
				}
				if(m_TickTotalVolumeOn) {
					
					m_TickTotalVolume.setVisibility(View.VISIBLE);
					m_TickTotalVolume.setField(pRowData.getTotalVolume());
					m_ColumnFlag ++;
				}else{
					m_TickTotalVolume.setVisibility(View.GONE);
				}
				// Shown only when column 7 is on; an empty or missing tick type hides it
				// even when column 7 is on.
				if(m_TickTypeOn && pRowData.getTickTypeField() != null && pRowData.getTickTypeField().value.length() > 0) {
					m_TickType.setVisibility(View.VISIBLE);
					m_TickType.setField(pRowData.getTickTypeField());
					m_ColumnFlag ++;
				}
				else
					m_TickType.setVisibility(View.GONE);
				if(m_TickContributorOn) {
					m_TickContributor.setVisibility(View.VISIBLE);
					m_TickContributor.setField(pRowData.getContributor());
					m_ColumnFlag ++;
				}else{
					m_TickContributor.setVisibility(View.GONE);
				}


				//佔位置的column
				if(m_ColumnFlag == 2) {
					m_TempColumn1.setVisibility(View.VISIBLE);
					m_TempColumn2.setVisibility(View.VISIBLE);
				}else{
					m_TempColumn1.setVisibility(View.GONE);
					m_TempColumn2.setVisibility(View.GONE);
				}
				//判斷是否要顯示ticktype的區塊
				if(((m_TickVolume.getVisibility() == View.GONE) && (m_TickType.getVisibility() == View.GONE))) {
					m_TickTypeLayout.setVisibility(View.GONE);
				}else if((m_TickVolume.getVisibility() == View.VISIBLE) || (m_TickType.getVisibility() == View.VISIBLE)){
					m_TickTypeLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
