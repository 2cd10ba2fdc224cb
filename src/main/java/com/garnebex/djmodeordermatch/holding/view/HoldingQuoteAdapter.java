/*
 * Renders each holding row of a scrolling quote list from the row data, and turns a chosen row
 * into order parameters posted on the event bus. getView builds a row's views once and reuses
 * them, and fillRow fills them through applyColumnVisibility or bindColumns. Those two walk the
 * holder's field list two slots per column, title columns first, then info columns, in the same
 * order getView created them. Leg prices come from mTradePriceEntry, keyed by each summary's two
 * labels, after requestPrices has queried them. mTradeQueryEntryAgent must be set before any row
 * is drawn or acted on. mDataIndex carries the row chosen in bindDataRow to onQuoteItemClick.
 */
package com.garnebex.djmodeordermatch.holding.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.offset.query.OffsetEntry;
import com.garnebex.djcoretrade.offset.query.OffsetSummaryView;
import com.garnebex.djcoretrade.offset.query.OffsetView;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.query.BaseQuoteListView;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodeordermatch.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoldingQuoteAdapter extends BaseQuoteListView{
	private final Logger logger = LoggerFactory.getLogger(HoldingQuoteAdapter.class);
	/**
	 * Source of the OffsetView rows; nearly every method dereferences it without a null check, so
	 * it must be set through setTradeQueryEntryAgent first.
	 */
	protected HoldingTradeDataAdapter mTradeQueryEntryAgent;
	protected HoldingProfitCalculator mHoldingOIProfitHelper = new HoldingProfitCalculator();
	/**
	 * Row last bound to the popup menu; -1 means none, which makes the buy and sell menu items do
	 * nothing.
	 */
	private int mDataIndex = -1;

	public HoldingQuoteAdapter(Context context, String symbolKey, boolean needQuoteRef, boolean needQuotePopupMenu, boolean showTabCurrencyType) {
		super(context, symbolKey, needQuoteRef, needQuotePopupMenu, showTabCurrencyType);
		// Partial quote updates reach single rows through refreshRow instead of redrawing the
		// whole list.
		setEnablePartialUpdateQuote(true);
	}
	
	@Override
	public void release() {
		super.release();
		// Resetting the index to -1 keeps a late menu click from acting on a row of the released
		// data.
		mTradeQueryEntryAgent = null;
		mDataIndex = -1;
	}

	protected void bindDataRow(int position, View infoRowView) {
		final OffsetEntry record = getOrderAt(position);
		if (record != null) {
			// The position is saved before the popup opens, because the menu callback receives
			// only the item, not the row.
			mDataIndex = position;
			showQuotePopup(record.xqId1, infoRowView);
		}
	}
	
	public void setTradeQueryEntryAgent(HoldingTradeDataAdapter agent) {
		mTradeQueryEntryAgent = agent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		QuoteRowViews.Holder holder;
		if (convertView == null) {
			// The parent is kept as the list on the first row built, so later lookups can find
			// rows by position.
			if (mListView == null) {
				mListView = (ListView) parent;
			}
			// This height is later divided by each field's font size to set how many lines of text
			// a field may hold.
			float h = mContext.getResources().getDimension(AppResources.DimenRes.trade_holding_list_button_height);
			holder = new QuoteRowViews.Holder();
			holder.mSymbolIdxDefFields = new ArrayList<SymbolIdxDefField>();
			
			view = mLayoutInflater.inflate(AppResources.LayoutRes.layout_quote_info_row, null);
			
			holder.mColumnList = new ArrayList<FieldTextView>();
			holder.mPriceChangeList = new ArrayList<ImageView>();
			holder.mHeaderLayout = (LinearLayout)view.findViewById(AppResources.IdRes.id_quote_info_row_header_container);
			holder.mInfoLayout = (LinearLayout)view.findViewById(AppResources.IdRes.id_quote_info_row_info_container);
			holder.mRootView = (RelativeLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_root);
			
			holder.mHsv = (QuoteHorizontalScrollView) view.findViewById(AppResources.IdRes.id_quote_info_row_hsv);
			holder.mHsv.setPadingEnabled(mEnableFieldScroll);
			holder.mHsv.setOnScrollListener(mContentScrollListener);
			holder.mHsv.setOnTouchListener(this);
			
			holder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
			
			// One up/down sign image per row, as wide as the sign plus padding on both sides; it
			// is hidden again at the end of every getView call.
			ImageView iv = new ImageView(mContext);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(mUpDownSignWidth+mFieldPadding*2, ViewGroup.LayoutParams.MATCH_PARENT);
			holder.mPriceChangeList.add(iv);
			holder.mRootView.addView(iv, llp);
			
			FieldTextView field;
			
			LinearLayout.LayoutParams lLayoutParamsWC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// header
			List<ColumnInfo> list = mTitleColumnInfo;
			// Only a title column whose first FID is 40303 gets field views, a stacked pair tagged
			// 40303 and 40304; every other title column adds an empty container.
			for (ColumnInfo columnInfo : list) {
				LinearLayout headerLayout = new LinearLayout(mContext);
				headerLayout.setOrientation(LinearLayout.VERTICAL);
				if (columnInfo.m_arrFID.get(0) == 40303) {
					for (int colorIdx = 0; colorIdx < 2; colorIdx++) {
						field = new FieldTextView(mContext);
						field.setLineNum(h / field.getUIFont().sizeInPx);
						int tempFID = 40303 + colorIdx;
						field.setTag(AppResources.IdRes.id_quote_tag_fid, tempFID);
						field.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
						// The anchor tag lets a click handler find the stacked container the field
						// sits in.
						field.setTag(AppResources.IdRes.id_quote_tag_anchor_view, headerLayout);
						field.setOnClickListener(this);
						field.setHAlignment(columnInfo.m_arrAlign.get(0));
						field.setTextSize(mContext.getResources().getDimension(AppResources.DimenRes.trade_holding_list_header_text_size));
						
						LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(columnInfo.m_nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						holder.mColumnList.add(field);
						headerLayout.addView(field, linearLayoutParams);
					}
				}
				
				LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT
				);
				lLayoutParams.setMargins(mFieldPadding, 0, mFieldPadding, 0);
				
				holder.mHeaderLayout.addView(headerLayout, lLayoutParams);
				holder.mHeaderLayout.setBackgroundResource(AppResources.DrawableRes.trade_holding_list_item_bg);
			}
			
			// info
			list = mInfoColumnInfo;
			for (ColumnInfo columnInfo : list) {
				LinearLayout headerLayout = new LinearLayout(mContext);
				headerLayout.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(columnInfo.m_nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayoutParams.setMargins(mFieldPadding, 0, mFieldPadding, 0);

				// Each info column always gets two field slots so the slot index stays two per
				// column; with a pair, the second slot takes the next FID (40313 gives 40313 and
				// 40314), otherwise both slots carry the same FID and bindColumns hides the
				// second.
				int colorPair = getColorPair(columnInfo.m_arrFID.get(0));
				for (int colorIdx = 0; colorIdx < 2; colorIdx++) {
					field = new FieldTextView(mContext);
					field.setLineNum(h / field.getUIFont().sizeInPx);
					int tempFID = columnInfo.m_arrFID.get(0);
					if (colorPair == 2) {
						tempFID += colorIdx;
					}
					field.setTag(AppResources.IdRes.id_quote_tag_fid, tempFID);
					field.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
					field.setOnClickListener(this);
					field.setHAlignment(columnInfo.m_arrAlign.get(0));
					field.setTextSize(mContext.getResources().getDimension(AppResources.DimenRes.trade_holding_list_text_size));
					
					holder.mColumnList.add(field);
					headerLayout.addView(field, linearLayoutParams);
				}
				LinearLayout.LayoutParams linearLayoutParamsWC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.mInfoLayout.addView(headerLayout, linearLayoutParamsWC);
				holder.mInfoLayout.setBackgroundResource(AppResources.DrawableRes.trade_holding_list_item_bg);
			}
			
			// The holder is stored on the view so a recycled convertView skips all of the building
			// above.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (QuoteRowViews.Holder)view.getTag();
		}
		// Position tags are rewritten after filling, because a recycled view still holds the
		// position of its previous row.
		fillRow(holder, position);	
		holder.mHsv.setTag(position);
		holder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_data_index, position);
		// Brings the recycled row's horizontal scroll in line with the list's current scroll
		// state.
		updateHorizontalScroll(holder);
		
		if(holder.mPriceChangeList != null) {
			for (ImageView iv : holder.mPriceChangeList) {
				iv.setVisibility(View.INVISIBLE);
			}
		}
		
		return view;
	}
	
	protected void fillRow(QuoteRowViews.Holder holder, int position) {
		final TradeDataSource dataSource = mDataEntry.getRow(position);
		
		// Cleared on each fill so a recycled holder does not keep the symbol field of its previous
		// row.
		holder.mSymbolIdxDefFields.clear();
		int idx = 0;
		int followingIndex = 0;
		if (dataSource == null || dataSource.isEnabled() == true) {
			// data source is not available
			((View)holder.mInfoLayout.getTag(AppResources.IdRes.id_quote_tag_hit_cell)).setVisibility(View.GONE);
			// The returned index lets the info columns continue from the slot after the last title
			// slot.
			followingIndex = applyColumnVisibility(mTitleColumnInfo, holder, dataSource, idx);
			applyColumnVisibility(mInfoColumnInfo, holder, dataSource, followingIndex);
			
		} else {
			// Field 999 is cast to a symbol field and kept on the holder for this row.
			holder.mSymbolIdxDefFields.add((SymbolIdxDefField) dataSource.getField(999));
			
			followingIndex = bindColumns(mTitleColumnInfo, holder, dataSource, idx, position);
			
			followingIndex = bindColumns(mInfoColumnInfo, holder, dataSource, followingIndex, position);
			
			((View)holder.mInfoLayout.getTag(AppResources.IdRes.id_quote_tag_hit_cell)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Walks mColumnList from fieldViewIdx, taking two slots per column, and returns the
	 * next unused index so a second call can continue where this one stopped.
	 */
	private int applyColumnVisibility(List<ColumnInfo> headerList, QuoteRowViews.Holder holder, TradeDataSource dataSource, int fieldViewIdx) {
		// Example: a column with pair 1 and a true visible flag sets slot 0 to INVISIBLE, which
		// keeps its space, and slot 1 to GONE.
		for (ColumnInfo header : headerList) {
			int pair = getColorPair(header.m_arrFID.get(0));
			for (int idx = 0; idx < 2; idx++) {
				// With no field views the index still moves on, so the returned value stays two
				// per column.
				if (holder.mColumnList == null || holder.mColumnList.size() == 0) {
					fieldViewIdx++;
					continue;
				}
				
				FieldTextView fieldView = holder.mColumnList.get(fieldViewIdx);
				if (fieldView != null) {
					int visible = View.GONE;
					if (idx < pair && idx < header.m_arrVisible.size()) {
						visible = header.m_arrVisible.get(idx)?View.INVISIBLE:View.GONE;
						fieldView.setVisibility(visible);
					} else {
						fieldView.setVisibility(View.GONE);
					}
				}
				fieldViewIdx++;
			}
		}
		return fieldViewIdx;
	}
	
	/**
	 * The calculator reads prices and holding data for the row; when it can give no profit the
	 * cell shows a dash.
	 */
	protected String formatHoldingProfit(int index) {
		final Double profit = mHoldingOIProfitHelper.calculateProfit(mTradePriceEntry, mTradeQueryEntryAgent, index);
		if (profit == null) {
			return "-";
		}
		
		return mHoldingOIProfitHelper.formatProfit(profit.doubleValue());
	}
	
	protected int bindColumns(List<ColumnInfo> headerList, QuoteRowViews.Holder holder, TradeDataSource dataSource, int fieldViewIdx, int position) {
		final Field secondField = dataSource.getField(40304);
		// A non-empty 40304 value marks a two-leg holding; only then is the second slot of a
		// paired column shown.
		final boolean isCPHoldingRec = (secondField.value != null && !secondField.value.isEmpty());
		
		// Registers both leg symbols of this row under its own position, so price updates for
		// either leg can refresh it.
		subscribeRow(position, position);
		
		final QuoteFields tradePrice = getTradePrice(position, 0);
		
		OffsetSummaryView tradeSummary = (OffsetSummaryView)mTradeQueryEntryAgent.getTradeDataEntry().getItemAt(position);
		QuoteFields tradePriceB = null;
		OffsetEntry record = null;
		if (tradeSummary != null) {
			record = tradeSummary.getOffsetEntry();
			// The second leg's price is looked up only when the summary has a second label;
			// otherwise tradePriceB stays null and 40314 shows a dash.
			if (!DjHelper.isNullOrEmpty(tradeSummary.getLabel(1))) {
				tradePriceB = getTradePrice(position, 1);
			}
		}
		
		Field field;
		for (ColumnInfo header : headerList) {
			boolean isEnable = true;
			int valueFID = header.m_arrFID.get(0);
			int pair = this.getColorPair(valueFID);
			field = dataSource.getField(valueFID);
			
			if (valueFID == 40313) {
				if (mNeedQuoteRef) {
					PriceField priceField = (PriceField)field;
						
					if (tradePrice == null) {
						priceField.setValues("-", 0, SettleState.Normal);
						
					} else if ("-".equals(tradePrice.mPriceValue)) {
						String price = tradePrice.mPriceValue;
						if (mPriceRefPreClose == true) {
							price = tradePrice.mPreClose;
						}
						if (!DjHelper.isNullOrEmpty(price) && !"-".equals(price)) {
							price = TradeUtil.formatDecimal(price);
						}
						priceField.setValues(price, 0, SettleState.Normal);
						
					} else {
						String priceText = TradeUtil.formatDecimal(tradePrice.mPriceValue);
						priceField.setValues(priceText, tradePrice.mPriceColor, tradePrice.mSettle);
					}
				}
				
			} else if(valueFID == 40315) {
				if (mNeedQuoteRef) {
					// The calculator gets the same price reference settings as the price columns,
					// so profit and the shown price agree.
					mHoldingOIProfitHelper.setNeedQuoteRef(true);
					mHoldingOIProfitHelper.setPriceRefPreClose(mPriceRefPreClose);
					field.setValueColor(formatHoldingProfit(position), 0);
				}
				
			} else if (valueFID == 40307 && record != null) {
				TradeButtonField buttonField = (TradeButtonField)field;
				// The button is enabled only while some quantity is left to offset; with no
				// record, isEnable stays true.
				isEnable = record.qtyOffset > 0;
				buttonField.setEnable(isEnable);
			}
			
			holder.mColumnList.get(fieldViewIdx).setEnabled(isEnable);
			holder.mColumnList.get(fieldViewIdx).setField(field);
			// The first slot follows the column's first visible flag; unlike
			// applyColumnVisibility, this path uses VISIBLE rather than INVISIBLE.
			holder.mColumnList.get(fieldViewIdx).setVisibility(header.m_arrVisible.get(0)?View.VISIBLE:View.GONE);
			holder.mColumnList.get(fieldViewIdx).setTag(AppResources.IdRes.id_quote_tag_data_index, position);
			fieldViewIdx++;
			
			// The second slot of a paired column shows FID+1, which for 40313 is 40314, the second
			// leg's price filled the same way as the first.
			if (pair == 2) {
				valueFID += 1;
				field = dataSource.getField(valueFID);
				
				if (valueFID == 40314) {
					if (mNeedQuoteRef) {
						PriceField priceField = (PriceField)field;
						
						if (tradePriceB == null) {
							priceField.setValues("-", 0, SettleState.Normal);
							
						} else if ("-".equals(tradePriceB.mPriceValue)) {
							String price = tradePriceB.mPriceValue;
							if (mPriceRefPreClose == true) {
								price = tradePriceB.mPreClose;
							}
							if (!DjHelper.isNullOrEmpty(price) && !"-".equals(price)) {
								price = TradeUtil.formatDecimal(price);
							}
							priceField.setValues(price, 0, SettleState.Normal);
							
						} else {
							priceField.setValues(TradeUtil.formatDecimal(tradePriceB.mPriceValue), tradePriceB.mPriceColor, tradePriceB.mSettle);
						}
					}
				}
				
				holder.mColumnList.get(fieldViewIdx).setField(field);
				holder.mColumnList.get(fieldViewIdx).setVisibility((header.m_arrVisible.get(0) && isCPHoldingRec)?View.VISIBLE:View.GONE);
				holder.mColumnList.get(fieldViewIdx).setTag(AppResources.IdRes.id_quote_tag_data_index, position);
			}
			else {
				// A single-value column still uses two slots, so its unused second slot is hidden
				// and the index advances past it.
				holder.mColumnList.get(fieldViewIdx).setVisibility(View.GONE);
			}
			
			fieldViewIdx++;
		}
		
		return fieldViewIdx;
	}

	@Override
	public void refreshRow(int position) {
		View rootView = getRowView(position);
		// The cached holder of the visible row is refilled in place; this relies on getRowView
		// returning a view built by getView.
		fillRow((QuoteRowViews.Holder)rootView.getTag(), position);
	}
	
	protected QuoteFields getTradePrice(int position, int bsIndex) {
		OffsetSummaryView tradeSummary = (OffsetSummaryView)mTradeQueryEntryAgent.getTradeDataEntry().getItemAt(position);
		if (tradeSummary == null) {
			return null;
		}
		final String symbol = tradeSummary.getLabel(bsIndex);
		// Null is returned when there is no summary for the row or no price source; a symbol not
		// yet priced gives whatever the price source returns for it.
		return mTradePriceEntry!=null?mTradePriceEntry.getTradePriceItem(symbol):null;
	}
	
	public void requestPrices() {
		OffsetView view = mTradeQueryEntryAgent.getTradeDataEntry();
		for (int i = 0 ; i < view.getCount(); i++) {
			OffsetSummaryView tradeSummary = (OffsetSummaryView)view.getItemAt(i);
			for (int bsIdx = 0;bsIdx < 2; bsIdx++) {
				if (tradeSummary != null) {
					final String symbol = tradeSummary.getLabel(bsIdx);
					if (symbol != null && !symbol.isEmpty() && mTradePriceEntry != null) {
						// A symbol is queried only once; the map holds null values and serves only
						// as a record of symbols already requested.
						if (!mTradePriceQueryMap.containsKey(symbol)) {
							mTradePriceEntry.querySymbols(symbol);
							mTradePriceQueryMap.put(symbol, null);
						}
					}
				}
			}
		}
	}
	
	protected void subscribeRow(int position, int toPosition) {
		OffsetSummaryView tradeSummary = (OffsetSummaryView)mTradeQueryEntryAgent.getTradeDataEntry().getItemAt(position);
		if (tradeSummary == null) {
			return;
		}
		for (int bsIdx = 0;bsIdx < 2; bsIdx++) {
			// Both legs are registered; the label passed for an empty second leg is left to
			// addSymbolIdIndex to handle.
			addSymbolIdIndex(tradeSummary.getLabel(bsIdx), toPosition);
		}
	}
	
	@Override
	public void onQuoteItemClick(XQuoteMenuView.QuoteItem item) {
		// The popup is dismissed first so it closes whichever action follows.
		mQuotePopupMenuController.dismissPopup();
		
		switch(item.id) {
		// buy
		case 4:
			if (mDataIndex != -1) {
				dispatchAction(mDataIndex, OrderSide.B);
			}
			break;
			
		// sell
		case 5:
			if (mDataIndex != -1) {
				dispatchAction(mDataIndex, OrderSide.S);
			}
			break;
			
		// handled by the popup menu controller
		case 1: 
		case 2: 
		case 3: 
			mQuotePopupMenuController.handleMenuAction(item.id);
			break;
		}
	}

	/**
	 * Returns null when the row has no summary at the position.
	 */
	public OffsetEntry getOrderAt(int position) {
		OffsetSummaryView tradeSummary = (OffsetSummaryView)mTradeQueryEntryAgent.getTradeDataEntry().getItemAt(position);
		if (tradeSummary == null) {
			return null;
		}
		return tradeSummary.getOffsetEntry();
	}
	
	protected void dispatchOrderAt(int position) {
		OffsetSummaryView tradeSummary = (OffsetSummaryView)mTradeQueryEntryAgent.getTradeDataEntry().getItemAt(position);
		if (tradeSummary == null) {
			return;
		}
		dispatchOrder(tradeSummary.getOffsetEntry());
	}
	
	/**
	 * Chooses the order builder by product type; a type that is neither future, option nor oversea
	 * sends nothing.
	 */
	protected void dispatchOrder(final OffsetEntry selectedEntry) {
		if (selectedEntry.tt == ProductType.F_FUTURE) {
			sendFutureOrder(selectedEntry);
		}
		else if (selectedEntry.tt == ProductType.F_OPTION) {
			sendOptionOrder(selectedEntry);
		}
		else if (TradeUtil.isOverseaType(selectedEntry.tt)) {
			sendOverseaOrder(selectedEntry);
		}
	}
	
	protected void sendFutureOrder(final OffsetEntry selectedEntry) {
		final TradeParams params = new TradeParams();
		// The order uses the side, account type and quantity stored on the entry as the offsetting
		// values.
		params.setBS(selectedEntry.bsOffset);
		String xqId1 = selectedEntry.xqId1;
		String xqId2 = selectedEntry.xqId2;
		// Symbol info is looked up only for non-empty leg ids, so a one-leg entry passes null for
		// the second leg.
		TradeSymbolInfo tsi1 = DjHelper.isNullOrEmpty(xqId1) ? null : mSymbolInfoMap.get(xqId1);
		TradeSymbolInfo tsi2 = DjHelper.isNullOrEmpty(xqId2) ? null : mSymbolInfoMap.get(xqId2);
		params.setSymbolsWithInfo(xqId1, tsi1, xqId2, tsi2);
		params.setTradeType(com.garnebex.djcore.data.trade.ProductType.Future);
		params.setOT(selectedEntry.otOffset);
		params.setCond(TimeInForce.ROD);
		// The quantity is sent as a plain integer string, for example 3 becomes "3".
		params.setQty(String.format("%d", selectedEntry.qtyOffset));
		EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);
	}
	
	protected void sendOptionOrder(final OffsetEntry selectedEntry) {
		final TradeParams params = new TradeParams();
		params.setBS(selectedEntry.bsOffset);
		// When both legs share a side, both get the offset side; otherwise each leg is turned to
		// the opposite of its own side, B to S and S to B, and a side that is neither is left
		// unset.
		if (selectedEntry.bs1 == selectedEntry.bs2) {
			params.setBS1(selectedEntry.bsOffset);
			params.setBS2(selectedEntry.bsOffset);
		}
		else {
			if (selectedEntry.bs1 == OrderSide.B) {
				params.setBS1(OrderSide.S);
			}
			else if (selectedEntry.bs1 == OrderSide.S) {
				params.setBS1(OrderSide.B);
			}
			if (selectedEntry.bs2 == OrderSide.B) {
				params.setBS2(OrderSide.S);
			}
			else if (selectedEntry.bs2 == OrderSide.S) {
				params.setBS2(OrderSide.B);
			}
		}
		params.setTradeType(com.garnebex.djcore.data.trade.ProductType.Option);
		params.setSymbols(selectedEntry.xqId1, selectedEntry.xqId2);
		params.setOT(selectedEntry.otOffset);
		params.setCond(TimeInForce.ROD);
		params.setQty(String.format("%d", selectedEntry.qtyOffset));
		EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);
	}
	
	/**
	 * Unlike futures and options, no time-in-force condition is set here.
	 */
	protected void sendOverseaOrder(final OffsetEntry selectedEntry) {
		final TradeParams params = new TradeParams();
		params.setBS(selectedEntry.bsOffset);
		params.setTradeType(com.garnebex.djcore.data.trade.ProductType.Oversea);
		params.setSymbols(selectedEntry.xqId1, selectedEntry.xqId2);
		params.setOT(selectedEntry.otOffset);
		params.setQty(String.format("%d", selectedEntry.qtyOffset));
		EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);
	}
	
	/**
	 * Opens a new order on the chosen side for the row's first leg, instead of offsetting the
	 * holding.
	 */
	protected void dispatchAction(int position, OrderSide bs) {
		OffsetSummaryView tradeSummary = (OffsetSummaryView)mTradeQueryEntryAgent.getTradeDataEntry().getItemAt(position);
		if (tradeSummary == null) {
			return;
		}
		
		final OffsetEntry selectedEntry = tradeSummary.getOffsetEntry();
		if (selectedEntry.tt == ProductType.F_FUTURE) {
			sendFutureAction(selectedEntry, bs);
		}
		else if (selectedEntry.tt == ProductType.F_OPTION) {
			sendOptionAction(selectedEntry, bs);
		}
		else if (TradeUtil.isOverseaType(selectedEntry.tt)) {
			sendOverseaAction(selectedEntry, bs);
		}
	}
	
	protected void sendFutureAction(final OffsetEntry selectedEntry, OrderSide bs) {
		// Without symbol info for the first leg nothing is posted; the failure is only logged.
		TradeSymbolInfo symbolInfo1 = getSymbolInfo(selectedEntry.xqId1);
		if (symbolInfo1 == null) {
			logger.error("Cannot get symbol info {}", selectedEntry.xqId1);
			return;
		}
		TradeParams params = new TradeParams();
		params.setBS(bs);
		params.setTradeType(com.garnebex.djcore.data.trade.ProductType.Future);
		// Only the first leg is passed, so menu orders on a two-leg holding trade just that leg;
		// account type and condition are left as None.
		params.setSymbolBaseInfos(symbolInfo1, null);
		params.setOT(AccountType.None);
		params.setCond(TimeInForce.None);
		EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);
	}
	
	protected void sendOptionAction(final OffsetEntry selectedEntry, OrderSide bs) {
		TradeSymbolInfo symbolInfo1 = getSymbolInfo(selectedEntry.xqId1);
		if (symbolInfo1 == null) {
			logger.error("Cannot get symbol info {}", selectedEntry.xqId1);
			return;
		}
		TradeParams params = new TradeParams();
		params.setBS(bs);
		params.setTradeType(com.garnebex.djcore.data.trade.ProductType.Option);
		params.setSymbolBaseInfos(symbolInfo1, null);
		params.setOT(AccountType.None);
		params.setCond(TimeInForce.None);
		EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);
	}
	
	protected void sendOverseaAction(final OffsetEntry selectedEntry, OrderSide bs) {
		TradeSymbolInfo symbolInfo1 = getSymbolInfo(selectedEntry.xqId1);
		if (symbolInfo1 == null) {
			logger.error("Cannot get symbol info {}", selectedEntry.xqId1);
			return;
		}
		TradeParams params = new TradeParams();
		params.setBS(bs);
		params.setTradeType(com.garnebex.djcore.data.trade.ProductType.Oversea);
		params.setSymbolBaseInfos(symbolInfo1, null);
		// The oversea path also sets the holding product type to None and sets no condition.
		params.setTT(ProductType.None);
		params.setOT(AccountType.None);
		EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);
	}
	
	// columns that show two stacked values
	protected int getColorPair(int fid) {
		switch(fid) {
			case 40303:
			case 40305:
			case 40308:
			case 40311:
			case 40313:
			case 40398:
				return 2;
				
			default:
				return 1;
		}
	}
}
