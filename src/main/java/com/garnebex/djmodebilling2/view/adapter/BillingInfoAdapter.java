package com.garnebex.djmodebilling2.view.adapter;

import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.data.schema.TradeTitleTableManager;
import com.garnebex.djcore.data.schema.field.FieldDefinition;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcore.data.titletable.FieldGroup;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.trade.query.BaseQuoteListView;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.quote.QuoteActionSheet;
import com.garnebex.djcoreview.view.quote.QuoteMenuController;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.controller.BillingDataProvider;
import com.garnebex.djmodebilling2.controller.BillingFieldFactory;
import com.garnebex.djmodebilling2.view.view.BillingListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingInfoAdapter extends BaseQuoteListView {
	private static final int DEFAULT_BILLING_FIELD_PADDING = 5;
	/**
	 * getItemViewType returns 0, 1, 3 or a base-class value, and Android requires every type to be
	 * in [0, count), so this must stay above the largest type used.
	 */
	private static final int VIEW_TYPE_COUNT = 7;

	protected QueryConfig mModelConfig;
	//===================== control start ===================================================================================
	protected ModeHost mIModeHost = null;
	protected BillingListView mBillingListView;
	//===================== control end ===================================================================================
	//===================== data start ===================================================================================
	protected BillingDataProvider mBillingDataProvider;
	/**
	 * Model name from the QueryConfig; used to tag debug log lines.
	 */
	protected String mMID;	//model ID
	/**
	 * Row mode of the most recent bindView call; refreshRowFields reads it to choose grouped (6)
	 * or per-line cell binding.
	 */
	protected int mViewType = 0;

	protected BillingModeBase mBillingHelper;
	//===================== data end =====================================================================================
	//===================== styles start ====================================================================================
	protected ColorPair mBuyRowColorPair;
	protected ColorPair mSellRowColorPair;
	protected ColorPair mFailRowColorPair;
	//===================== styles end ====================================================================================
	//===================== helpers/models/builders/utility start =============================================================
	protected List<ColumnInfo> mDefaultInfoColumnList;
	protected List<ColumnInfo> mDefaultTitleColumnList;
	protected List<ColumnInfo> mMultiLineInfoColumnList;
	protected List<ColumnInfo> mMultiLineTitleColumnList;
	/**
	 * Schema for the selected account, or the billing helper's price cache when no account is
	 * selected; gives alignment, display text and class per field id.
	 */
	protected TradeFieldSchema mFieldSchemaConfig;
	/**
	 * Title table for the selected account's TSID, or the current table; buildColumnInfos reads
	 * its segments, so it must be set first.
	 */
	protected TitleTableManager mTitleTableConfig;
	protected boolean mIsBlockListView;
	/**
	 * Largest number of lines any field of the current row needs, recomputed by getItemViewType
	 * and read by countLines and expandColumnLines; 0 means no cap.
	 */
	protected int mMaxLineNumPerLine;
	protected TradeAccount mSelectedAccount;
	/**
	 * Field groups from the list view, refreshed at each type-6 bindView; getGroupForFid searches
	 * them to band column backgrounds.
	 */
	protected List<FieldGroup> mFieldGroups;
	protected DetailsResult mDetailsResult;
	//===================== helpers/models/builders/utility end =============================================================
	//===================== others start =====================================================================================
	protected boolean mIsNeedCustomBehaviour = false;
	protected BillingFieldFactory mBillingFieldFactory;
	protected String mFilterType = "";
	protected String mFilterQuery = "";
	/**
	 * Installed on each row's horizontal scroll view only when swipe refresh is enabled in the
	 * config.
	 */
	protected QuoteHorizontalScrollView.TouchListener mContentHsvTouchListener;
	//===================== others end =======================================================================================

	public BillingInfoAdapter(QueryConfig modelConfig) {
		// Converts the fixed 5dp field padding to pixels for the display density, e.g. density 2.0
		// gives 10px, and keeps the config whose view id, multi-line flag and row-height field
		// names drive the rest of the class.
		super(modelConfig.mContext, modelConfig.mStyleID, modelConfig.mEnableFieldScroll,
				modelConfig.mEnlargeMultiLine, modelConfig.mEnableSelectSymbolHighlight);
		mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
		this.mMID = modelConfig.mModelName;
		this.mModelConfig = modelConfig;
		// padding 目前是硬加上去的
		mFieldPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_BILLING_FIELD_PADDING, mContext.getResources().getDisplayMetrics()));
	}

	/** The view id whose rows and fields this adapter reads. */
	public void setFieldViewId(String viewID) {
		// Every provider and factory lookup passes this view id, so changing it retargets all
		// later reads.
		mModelConfig.mViewID = viewID;
	}

	public void setIsBlockListView(boolean isBlockListView) {
		mIsBlockListView = isBlockListView;
	}

	/**
	 * The dismiss listener clears mPopupSymbol so a later popup does not see the symbol of one
	 * already closed.
	 */
	@Override
	public void initQuotePopups(ModeHost modeHost) {
		mIModeHost = modeHost;
		mQuotePopupMenuController = new QuoteMenuController(mContext, modeHost);
		mQuotePopupMenuController.setQuotePopupItemClickListener(this);
		mQuotePopupMenuController.setOnPopupMenuDismissListener(new PopupView.PopupViewDismissListener() {
			@Override
			public void onDismiss() {
				mPopupSymbol = null;
			}
		});
	}

	public void setBillingDataProvider(BillingDataProvider billingDataProvider) {
		this.mBillingDataProvider = billingDataProvider;
	}

	public void setBillingFieldFactory(BillingFieldFactory billingFieldFactory) {
		mBillingFieldFactory = billingFieldFactory;
	}

	public boolean isMultiLineMode() {
		return mModelConfig.mIsMultiLineMode;
	}

	/**
	 * A non-null account switches both the title table and the field schema to that account's
	 * TSID; null falls back to the current table and the helper's price cache. Call this before
	 * setInfoColumnInfo/setTitleColumnInfo, which read both.
	 */
	public void setSelectedAccount(TradeAccount account) {
		mSelectedAccount = account;
		if (mSelectedAccount != null) {
			mTitleTableConfig = TradeTitleTableManager.getInstance().getTableFor(mSelectedAccount.getTSID());
			mFieldSchemaConfig = TradeFieldSchemaManager.getInstance().getSchemaFor(mSelectedAccount.getTSID());
		} else {
			mTitleTableConfig = TradeTitleTableManager.getInstance().getCurrentTable();
			mFieldSchemaConfig = mBillingHelper.getPriceCache();
		}
	}

	public void setBillingListView(BillingListView view) {
		mBillingListView = view;
	}

	/**
	 * Keeps the list prepared by the base class as the single-line set and derives the multi-line
	 * set from the title table, taking the non-fixed segments. Only the set matching the current
	 * mode is cached in the field factory, and only when a factory has already been set.
	 */
	@Override
	public void setInfoColumnInfo(List<ColumnInfo> list) {
		super.setInfoColumnInfo(list);
		mDefaultInfoColumnList = mInfoColumnInfo;
		mMultiLineInfoColumnList = buildColumnInfos(false, mInfoColumnInfo);
		if (mBillingFieldFactory != null) {
			mBillingFieldFactory.cacheFieldSchemaNames(mModelConfig.mIsMultiLineMode ? mMultiLineInfoColumnList : mDefaultInfoColumnList);
		}
	}

	/**
	 * Same as setInfoColumnInfo but for the header (fixed) columns, so the multi-line list is
	 * built from fixed segments.
	 */
	@Override
	public void setTitleColumnInfo(List<ColumnInfo> list) {
		super.setTitleColumnInfo(list);
		mDefaultTitleColumnList = mTitleColumnInfo;
		mMultiLineTitleColumnList = buildColumnInfos(true, mTitleColumnInfo);
		if (mBillingFieldFactory != null) {
			mBillingFieldFactory.cacheFieldSchemaNames(mModelConfig.mIsMultiLineMode ? mMultiLineTitleColumnList : mDefaultTitleColumnList);
		}
	}

	public void setContentHsvTouchListener(QuoteHorizontalScrollView.TouchListener listener) {
		mContentHsvTouchListener = listener;
	}

	/**
	 * Records the filter the server applied to the last answer (its type and query text), for the
	 * debug log; empty strings when the answer carried none.
	 */
	public void setFilterInfo(String filterType, String query) {
		mFilterType = filterType;
		mFilterQuery = query;
		logger.debug("billing {} filter type={} query={}", mMID, filterType, query);
	}

	public void setDetailsResult(DetailsResult result) {
		this.mDetailsResult = result;
	}

	/**
	 * Price subscription is delegated to the data provider; with no provider set, both subscribe
	 * and unsubscribe do nothing.
	 */
	@Override
	protected void subscribeTradePrice() {
		if (mBillingDataProvider != null) {
			mBillingDataProvider.subscribe();
		}
	}

	@Override
	protected void unsubscribeTradePrice() {
		if (mBillingDataProvider != null) {
			mBillingDataProvider.unsubscribe();
		}
	}

	/**
	 * Null or empty symbol ids are ignored. Otherwise the popup symbol is recorded, symbol info is
	 * fetched when the provider has none yet, and a single action sheet is created on first use
	 * and reused afterwards.
	 */
	@Override
	protected void showQuotePopup(String symbolID, View targetView) {

		if (DjHelper.isNullOrEmpty(symbolID)) {
			return;
		}

		mPopupSymbolInfo = null;
		mPopupSymbol = symbolID;

		TradeSymbolInfo symbolInfo = mBillingDataProvider.getSymbolInfo(mPopupSymbol);
		if (symbolInfo == null) {
			fetchPopupSymbolInfo(mPopupSymbol);
		}

		if (mQuoteActionSheet == null) {
			mQuoteActionSheet = new QuoteActionSheet(mContext, mBillingHelper.getModeHost());
			mQuoteActionSheet.setQuoteActionSheetActionListener(new QuoteActionSheet.OnActionSelectedListener() {
				@Override
				public boolean onActionSelected(int action, String symbol, StockDetail stockInfo, String listID, String quoteSymbols) {

					// 6: 開啟商品頁
					if (action == 6) {
						// Builds the open-symbol request from the chosen symbol; market and
						// sub-symbol type are filled only when the stock detail is present and
						// valid, otherwise they are left unset.
						OpenSymbolRequest request = new OpenSymbolRequest();
						request.mSymbolID = symbol;
						if (stockInfo != null && stockInfo.isValid()) {
							request.mST = stockInfo.getMarketType();
							request.mSST = stockInfo.getSubSymbolType();
						}
						request.mListID = listID;
						request.mGroupSymbolIDs = quoteSymbols;
						request.mModeID = "1";
						request.mSubModeID = "5";
						if (mQuoteActionSheet != null) {
							mQuoteActionSheet.dismiss();
						}
						mBillingHelper.getModeHost().onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, request);
						return true;
					}
					// Every action other than 6 returns false.
					return false;
				}
			});
		}

		// The stock detail is passed only when symbol info was already cached at the time of the
		// call; a fetch started above does not feed this call.
		mQuoteActionSheet.show(null, null, symbolID,
				(symbolInfo != null) ? symbolInfo.getStockDetail() : null, null);
	}

	/**
	 * Chooses the symbol in the order xqId, xqId1, tradeId, tradeId1, taking the first non-empty
	 * one. If all four are empty, tradeId1 is passed anyway and showQuotePopup returns without
	 * showing anything.
	 */
	public void openSymbolMenuForRow(int index, View view) {
		String xqId = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), "xqId", index);
		String xqId1 = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), "xqId1", index);
		String tradeId = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), "tradeId", index);
		String tradeId1 = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), "tradeId1", index);
		if (!DjHelper.isNullOrEmpty(xqId)) { //or用xqInfo有無空值判斷
			showQuotePopup(xqId, view);
		} else if (!DjHelper.isNullOrEmpty(xqId1)) {
			showQuotePopup(xqId1, view);
		} else if (!DjHelper.isNullOrEmpty(tradeId)) {
			showQuotePopup(tradeId, view);
		} else {
			showQuotePopup(tradeId1, view);
		}
	}

	/**
	 * Any data change reindexes symbols so refreshRowsForSymbol maps updates to the new row
	 * positions.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		rebuildSymbolIndex();
	}

	/**
	 * Clears and rebuilds the symbol-to-rows map over every row of the current row type.
	 */
	protected void rebuildSymbolIndex() {
		mSymbolIdIndexMap.clear();
		for (int i = 0; i < mBillingDataProvider.getRowCount(getRowType()); i++) {
			indexRow(i);
		}
	}

	/**
	 * In multi-line mode a row is indexed under two ids: xqId1 and xqId2 when both are non-empty,
	 * otherwise tradeId1 and tradeId2. In single-line mode it is indexed under xqId, or under
	 * tradeId when xqId is empty. Each id maps to a set, so a symbol shared by several rows lists
	 * all of them, and re-adding a row is harmless.
	 */
	protected void indexRow(int i) {
		if (mModelConfig.mIsMultiLineMode) {
			String xqId1 = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), "xqId1", i);
			String xqId2 = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), "xqId2", i);
			if (DjHelper.isNullOrEmpty(xqId1) || DjHelper.isNullOrEmpty(xqId2)) {
				String tradeId1 = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), "tradeId1", i);
				String tradeId2 = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), "tradeId2", i);
				if (mSymbolIdIndexMap.get(tradeId1) == null) {
					mSymbolIdIndexMap.put(tradeId1, new HashSet<Integer>());
				}
				mSymbolIdIndexMap.get(tradeId1).add(i);

				if (mSymbolIdIndexMap.get(tradeId2) == null) {
					mSymbolIdIndexMap.put(tradeId2, new HashSet<Integer>());
				}
				mSymbolIdIndexMap.get(tradeId2).add(i);
			} else {
				if (mSymbolIdIndexMap.get(xqId1) == null) {
					mSymbolIdIndexMap.put(xqId1, new HashSet<Integer>());
				}
				mSymbolIdIndexMap.get(xqId1).add(i);

				if (mSymbolIdIndexMap.get(xqId2) == null) {
					mSymbolIdIndexMap.put(xqId2, new HashSet<Integer>());
				}
				mSymbolIdIndexMap.get(xqId2).add(i);
			}
		} else {
			String xqId = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), "xqId", i);
			if (DjHelper.isNullOrEmpty(xqId)) {
				String tradeId = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), "tradeId", i);
				if (mSymbolIdIndexMap.get(tradeId) == null) {
					mSymbolIdIndexMap.put(tradeId, new HashSet<Integer>());
				}
				mSymbolIdIndexMap.get(tradeId).add(i);
			} else {
				if (mSymbolIdIndexMap.get(xqId) == null) {
					mSymbolIdIndexMap.put(xqId, new HashSet<Integer>());
				}
				mSymbolIdIndexMap.get(xqId).add(i);
			}
		}
	}

	/**
	 * The map size counts distinct symbol keys, not rows, so the index is rebuilt whenever that
	 * count differs from the row count before the update is applied.
	 */
	public void refreshRowsForSymbol(String eventSource, String updatedSymbolKey) {
		if (mSymbolIdIndexMap.size() != mBillingDataProvider.getRowCount(getRowType())) {
			rebuildSymbolIndex();
		}

		if (mSymbolIdIndexMap == null) {
			return;
		}

		// Only rows inside the list's visible range are redrawn; off-screen rows pick up the new
		// value when getView binds them.
		int firstVisibleRow = mBillingListView.getListView().getFirstVisiblePosition();
		int lastVisibleRow = mBillingListView.getListView().getLastVisiblePosition();

		Set<Integer> rows = (mSymbolIdIndexMap.get(updatedSymbolKey) == null) ? new HashSet<Integer>() : mSymbolIdIndexMap.get(updatedSymbolKey);
		for (int i : rows) {
			// When both the first and last visible positions are at or below zero, as with an
			// empty or single-row layout, every matching row is refreshed, not just those in
			// range.
			if (i >= firstVisibleRow && i <= lastVisibleRow || firstVisibleRow <= 0 && lastVisibleRow <= 0) {
				logger.debug("onDataUpdate at {}, first:{}, last:{}", i, firstVisibleRow, lastVisibleRow);
				refreshRow(i);
			}
		}
	}

	/**
	 * Per-row hook called before a row is measured or bound; it does nothing here, so subclasses
	 * can load row state first.
	 */
	protected void prepareRow(int i) {
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * For type 1 the multi-line column lists are built if missing and swapped into the shared
	 * fields before inflating, because inflateRowView and bindColumnsToRow read
	 * mTitleColumnInfo/mInfoColumnInfo. Other types restore the default lists, let the base class
	 * produce the view, then refresh cell values and apply row styling.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		prepareRow(position);
		int viewType = getItemViewType(position);
		View v;
		QuoteRowViews.Holder holder;

		if (viewType == 1) {
			if (mMultiLineTitleColumnList == null) {
				mMultiLineTitleColumnList = buildColumnInfos(true, mTitleColumnInfo);
			}
			mTitleColumnInfo = mMultiLineTitleColumnList;
			if (mMultiLineInfoColumnList == null) {
				mMultiLineInfoColumnList = buildColumnInfos(false, mInfoColumnInfo);
			}
			mInfoColumnInfo = mMultiLineInfoColumnList;

			if (convertView == null) {
				if (mListView == null) {
					// The first new type-1 row records the parent as the list view when none is
					// set yet.
					mListView = (ListView) parent;
				}
				holder = new QuoteRowViews.Holder();
				v = inflateRowView(holder);
			} else {
				v = convertView;
				holder = (QuoteRowViews.Holder) v.getTag();
			}
			bindColumnsToRow(mTitleColumnInfo, mInfoColumnInfo, null, holder, position, v);
			holder.mViewType = viewType;
			applyRowBackground(mTitleColumnInfo, mInfoColumnInfo, null, holder, position, v);
		} else {
			mTitleColumnInfo = mDefaultTitleColumnList;
			mInfoColumnInfo = mDefaultInfoColumnList;
			v = super.getView(position, convertView, parent);
			holder = (QuoteRowViews.Holder) v.getTag();
			refreshRowFields(holder, position);

			bindView(holder, v, viewType, position);
		}
		return v;
	}

	/**
	 * Enabled rows, and rows with no data source, use the current row mode. Disabled rows with a
	 * name get type 3. Disabled unnamed rows get 1 or 0 from the fields listed in
	 * mRowHeightSchemaNameList, or the current mode when that list is empty or absent.
	 */
	@Override
	public int getItemViewType(int position) {
		if (mDataEntry == null) {
			return super.getItemViewType(position);
		}

		TradeDataSource dataSource = mDataEntry.getRow(position);
		if (dataSource == null || dataSource.isEnabled()) {
			return mCurrentRowMode;
		} else if (dataSource.getName() == null || dataSource.getName().equals("")) {
			if (mModelConfig.mRowHeightSchemaNameList == null || mModelConfig.mRowHeightSchemaNameList.isEmpty()) {
				return mCurrentRowMode;
			}

			// 每一行要呈現軍 line 做準備, 欄位行數最大值作為基準
			mMaxLineNumPerLine = 0;
			// Each non-empty string adds one line and each array adds its length, with an array
			// always setting bit 1. Example: fields "a", "" and "b" give counts 1, 1 and 2, so the
			// mode ends at 1 with mMaxLineNumPerLine 2. A single non-empty string gives mode 0.
			int mode = 0;
			for (String fieldName : mModelConfig.mRowHeightSchemaNameList) {
				Object obj = mBillingDataProvider.findValue(mModelConfig.mViewID, getRowType(), fieldName, position);
				if (obj instanceof String) {
					if (!DjHelper.isNullOrEmpty((String) obj)) {
						mMaxLineNumPerLine += 1;
					}

					if (mMaxLineNumPerLine > 1) {
						mode |= 0x01;
					} else {
						mode &= 0x00;
					}
				} else if (obj != null && obj.getClass().isArray()) {
					mode |= 0x01;
					mMaxLineNumPerLine += ((Object[]) obj).length;
				}
			}
			return mode;
		} else {
			return 3;
		}
	}

	/**
	 * Types 1, 6 and 0 share one row layout but fill it differently: enlarged multi-line cells,
	 * grouped cells, or plain cells. Any other type is built by the base class.
	 */
	@Override
	protected View createRowView(QuoteRowViews.Holder holder, int viewType) {
		View v;
		switch (viewType) {
			case 1:
				v = mLayoutInflater.inflate(BillingResources.layout.layout_billing_info_row, null);
				initEnlargedRowViews(v, holder);
				break;
			case 6:
				v = mLayoutInflater.inflate(BillingResources.layout.layout_billing_info_row, null);
				initSymbolRowViews(v, holder);
				break;
			case 0:
				v = mLayoutInflater.inflate(BillingResources.layout.layout_billing_info_row, null);
				initRowViews(v, holder);
				break;
			default:
				v = super.createRowView(holder, viewType);
		}

		return v;
	}

	/**
	 * Builds one vertical group per column, header columns first and info columns after. Every
	 * cell is appended to holder.mColumnList in that same order, which the cursor in
	 * refreshRowFields and the index in bindView rely on. Each cell is tagged with its fid and row
	 * view so the shared click handler can resolve the tap.
	 */
	protected void initRowViews(View v, QuoteRowViews.Holder holder) {
		holder.mColumnList = new ArrayList<>();

		holder.mHeaderLayout = (LinearLayout) v.findViewById(BillingResources.id.id_quote_info_row_header_container);
		holder.mInfoLayout = (LinearLayout) v.findViewById(BillingResources.id.id_quote_info_row_info_container);
		holder.mHsv = (QuoteHorizontalScrollView) v.findViewById(BillingResources.id.id_quote_info_row_hsv);
		holder.mHsv.setPadingEnabled(mEnableFieldScroll);
		// The scroll listener and swipe-refresh touch listener are attached only when field
		// scrolling is enabled.
		if (mEnableFieldScroll) {
			holder.mHsv.setOnScrollListener(mContentScrollListener);
			if (mModelConfig.mEnableSwipeRefresh) {
				holder.mHsv.setOnTouchListener(mContentHsvTouchListener);
			}
		}
		holder.mInfoLayout.setOnClickListener(this);
		holder.mInfoLayout.setTag(BillingResources.id.id_quote_tag_hit_cell, v);
		holder.mRootView = (RelativeLayout) v.findViewById(BillingResources.id.id_quote_info_row_root);

		if (mTitleColumnInfo != null) {
			for (ColumnInfo info : mTitleColumnInfo) {
				LinearLayout group = new LinearLayout(mContext);
				group.setOrientation(LinearLayout.VERTICAL);
				// Header cells anchor to their whole group; info cells below anchor to themselves.
				for (int i = 0; i < info.m_arrFID.size(); i++) {
					FieldTextView fieldTextView = createFieldView();
					fieldTextView.setTag(BillingResources.id.id_quote_tag_fid, info.m_arrFID.get(i));
					fieldTextView.setTag(BillingResources.id.id_quote_tag_hit_cell, v);
					fieldTextView.setTag(BillingResources.id.id_quote_tag_anchor_view, group);
					fieldTextView.setOnClickListener(this);
					fieldTextView.setHAlignment(info.m_arrAlign.get(i));
					fieldTextView.setVAlignment(Alignment.VerticalAlignment.CENTER);

					// 99999: 漲跌符號欄位
					int cellWidth = (info.m_arrFID.get(0) == 99999) ? mUpDownSignWidth : info.m_nWidth;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellWidth, mFieldHeight);
					// When the column's first fid is 99999, every cell of that column gets
					// mUpDownSignWidth; otherwise each cell takes the column width.
					holder.mColumnList.add(fieldTextView);
					group.addView(fieldTextView, lp);
				}

				// 檢查 padding
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The column's left padding and the fixed field padding become the group's
				// margins, not part of the cell width.
				params.setMargins(info.m_leftPading, 0, mFieldPadding, 0);
				holder.mHeaderLayout.addView(group, params);
			}
		}

		if (mInfoColumnInfo != null) {
			for (ColumnInfo info : mInfoColumnInfo) {
				LinearLayout group = new LinearLayout(mContext);
				group.setOrientation(LinearLayout.VERTICAL);
				// One LayoutParams is shared by every cell of the column, so the margins set
				// inside the loop apply to all of them.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(info.m_nWidth, mFieldHeight);
				for (int i = 0; i < info.m_arrFID.size(); i++) {
					FieldTextView fieldTextView = createInfoFieldView();

					int fid = info.m_arrFID.get(i);
					// Fields 8 and 9 have background fill enabled in every row layout built here.
					if (fid == 8 || fid == 9) {
						fieldTextView.setFillBackgroundEnable(true);
					}
					fieldTextView.setTag(BillingResources.id.id_quote_tag_fid, fid);
					fieldTextView.setTag(BillingResources.id.id_quote_tag_hit_cell, v);
					fieldTextView.setTag(BillingResources.id.id_quote_tag_anchor_view, fieldTextView);
					fieldTextView.setOnClickListener(this);
					fieldTextView.setHAlignment(info.m_arrAlign.get(i));

					((ViewGroup.MarginLayoutParams) lp).setMargins(info.m_leftPading, 0, mFieldPadding, 0);
					holder.mColumnList.add(fieldTextView);
					group.addView(fieldTextView, lp);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.mInfoLayout.addView(group, layoutParams);
			}
		}

		v.setTag(holder);
	}

	/**
	 * Builds the same header and info structure as initRowViews, but cells wrap their height and
	 * get a line count. The scroll listener is attached whether or not field scrolling is enabled.
	 */
	protected void initEnlargedRowViews(View v, QuoteRowViews.Holder holder) {
		holder.mColumnList = new ArrayList<>();
		holder.mInfoLayout = (LinearLayout) v.findViewById(BillingResources.id.id_quote_info_row_info_container);
		holder.mHsv = (QuoteHorizontalScrollView) v.findViewById(BillingResources.id.id_quote_info_row_hsv);
		holder.mHsv.setPadingEnabled(mEnableFieldScroll);
		holder.mHsv.setOnScrollListener(mContentScrollListener);
		if (mModelConfig.mEnableSwipeRefresh) {
			holder.mHsv.setOnTouchListener(mContentHsvTouchListener);
		}
		holder.mInfoLayout.setOnClickListener(this);
		holder.mInfoLayout.setTag(BillingResources.id.id_quote_tag_hit_cell, v);
		holder.mRootView = (RelativeLayout) v.findViewById(BillingResources.id.id_quote_info_row_root);

		//預設一行呈現兩行的大小
		float lineNum = 1.0f;
		// Example: with enlarge mode on, a column of two or more fields gets 1.5 lines per cell
		// and a single-field column gets 3.0; with it off, 1.0 and 2.0.
		if (mEnlargeMultiLineMode) {
			lineNum = 1.5f;
		}

		if (mTitleColumnInfo != null) {
			for (ColumnInfo info : mTitleColumnInfo) {
				LinearLayout group = new LinearLayout(mContext);
				group.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < info.m_arrFID.size(); i++) {
					FieldTextView fieldTextView = createFieldView();
					fieldTextView.setTag(BillingResources.id.id_quote_tag_fid, info.m_arrFID.get(i));
					fieldTextView.setTag(BillingResources.id.id_quote_tag_hit_cell, v);
					fieldTextView.setTag(BillingResources.id.id_quote_tag_anchor_view, group);
					fieldTextView.setOnClickListener(this);
					fieldTextView.setHAlignment(info.m_arrAlign.get(i));

					fieldTextView.setLineNum(info.m_arrFID.size() >= 2 ? lineNum : lineNum * 2);
					int cellWidth = (info.m_arrFID.get(0) == 99999) ? mUpDownSignWidth : info.m_nWidth;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.mColumnList.add(fieldTextView);
					group.addView(fieldTextView, lp);
				}

				// 檢查 padding
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(info.m_leftPading, 0, mFieldPadding, 0);
				holder.mHeaderLayout.addView(group, params);
			}
		}

		if (mInfoColumnInfo != null) {
			for (ColumnInfo info : mInfoColumnInfo) {
				LinearLayout group = new LinearLayout(mContext);
				group.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							info.m_nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < info.m_arrFID.size(); i++) {
					FieldTextView fieldTextView = createInfoFieldView();
					int fid = info.m_arrFID.get(i);
					if (fid == 8 || fid == 9) {
						fieldTextView.setFillBackgroundEnable(true);
					}
					fieldTextView.setTag(BillingResources.id.id_quote_tag_fid, fid);
					fieldTextView.setTag(BillingResources.id.id_quote_tag_hit_cell, v);
					fieldTextView.setOnClickListener(this);
					fieldTextView.setHAlignment(info.m_arrAlign.get(i));
					holder.mColumnList.add(fieldTextView);
					fieldTextView.setLineNum(info.m_arrFID.size() >= 2 ? lineNum : lineNum * 2);
					group.addView(fieldTextView, lp);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				((ViewGroup.MarginLayoutParams) layoutParams).setMargins(info.m_leftPading, 0, mFieldPadding, 0);
				holder.mInfoLayout.addView(group, layoutParams);
			}
		}

		v.setTag(holder);
	}

	/**
	 * Unlike initRowViews, the padding is added to each cell's width and no margins are used.
	 * Example: width 80, left padding 4 and field padding 10 give a 94px cell. The 99999 width
	 * check is done per cell rather than on the column's first fid. Single-field columns get two
	 * lines, others one.
	 */
	protected void initSymbolRowViews(View v, QuoteRowViews.Holder holder) {
		holder.mSymbolIdxDefFields = new ArrayList<>();
		holder.mColumnList = new ArrayList<>();
		holder.mHeaderLayout = (LinearLayout) v.findViewById(BillingResources.id.id_quote_info_row_header_container);
		holder.mInfoLayout = (LinearLayout) v.findViewById(BillingResources.id.id_quote_info_row_info_container);
		holder.mHsv = (QuoteHorizontalScrollView) v.findViewById(BillingResources.id.id_quote_info_row_hsv);
		holder.mHsv.setPadingEnabled(mEnableFieldScroll);
		if (mEnableFieldScroll) {
			holder.mHsv.setOnScrollListener(mContentScrollListener);
			if (mModelConfig.mEnableSwipeRefresh) {
				holder.mHsv.setOnTouchListener(mContentHsvTouchListener);
			}
		}
		holder.mInfoLayout.setOnClickListener(this);
		holder.mInfoLayout.setTag(BillingResources.id.id_quote_tag_hit_cell, v);
		holder.mRootView = (RelativeLayout) v.findViewById(BillingResources.id.id_quote_info_row_root);

		if (mTitleColumnInfo != null) {
			for (ColumnInfo info : mTitleColumnInfo) {
				LinearLayout group = new LinearLayout(mContext);
				group.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < info.m_arrFID.size(); i++) {
					FieldTextView fieldTextView = createFieldView();
					fieldTextView.setTag(BillingResources.id.id_quote_tag_fid, info.m_arrFID.get(i));
					fieldTextView.setTag(BillingResources.id.id_quote_tag_hit_cell, v);
					fieldTextView.setTag(BillingResources.id.id_quote_tag_anchor_view, group);
					fieldTextView.setOnClickListener(this);
					fieldTextView.setHAlignment(info.m_arrAlign.get(i));

					int cellWidth = (info.m_arrFID.get(i) == 99999) ? mUpDownSignWidth : info.m_nWidth;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							cellWidth + info.m_leftPading + mFieldPadding, mFieldHeight);

					holder.mColumnList.add(fieldTextView);
					fieldTextView.setLineNum(info.m_arrFID.size() >= 2 ? 1 : 2);
					group.addView(fieldTextView, lp);
				}

				// 檢查 padding
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.mHeaderLayout.addView(group, params);
			}
		}

		if (mInfoColumnInfo != null) {
			for (ColumnInfo info : mInfoColumnInfo) {
				LinearLayout group = new LinearLayout(mContext);
				group.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							info.m_nWidth + info.m_leftPading + mFieldPadding, mFieldHeight);
				for (int i = 0; i < info.m_arrFID.size(); i++) {
					FieldTextView fieldTextView = createInfoFieldView();

					int fid = info.m_arrFID.get(i);
					if (fid == 8 || fid == 9) {
						fieldTextView.setFillBackgroundEnable(true);
					}
					fieldTextView.setTag(BillingResources.id.id_quote_tag_fid, fid);
					fieldTextView.setTag(BillingResources.id.id_quote_tag_hit_cell, v);
					fieldTextView.setTag(BillingResources.id.id_quote_tag_anchor_view, fieldTextView);
					fieldTextView.setOnClickListener(this);
					fieldTextView.setHAlignment(info.m_arrAlign.get(i));

					holder.mColumnList.add(fieldTextView);
					fieldTextView.setLineNum(info.m_arrFID.size() >= 2 ? 1 : 2);
					group.addView(fieldTextView, lp);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.mInfoLayout.addView(group, layoutParams);
			}
		}

		v.setTag(holder);
	}

	/**
	 * Returns without binding when there is no data source or the row's cells were never created.
	 * Disabled rows register their 999 field and then either rebuild their cells (type 1) or
	 * refresh values in place. Enabled rows only get column visibility applied.
	 */
	@Override
	protected void bindRowData(final QuoteRowViews.Holder holder, final int position, final TradeDataSource dataSource) {
		if (dataSource == null) {
			return;
		}

		if (holder.mColumnList == null) {
			return;
		}

		holder.mSymbolIdxDefFields.clear();
		if (dataSource != null && !dataSource.isEnabled() ) {
			// 999: 商品索引定義欄位
			holder.mSymbolIdxDefFields.add((SymbolIdxDefField) dataSource.getField(999));
			// getItemViewType is recomputed here, which also resets mMaxLineNumPerLine for this
			// row before cells are rebuilt.
			if (getItemViewType(position) == 1) {
				bindColumnsToRow(mTitleColumnInfo, mInfoColumnInfo, dataSource, holder, position, (View) holder.mRootView.getParent());
			} else {
				refreshRowFields(holder, position);
			}
		} else {
			int i = 0;
			// Title columns take the first cells and info columns continue from the returned
			// index.
			i = applyColumnVisibility(mTitleColumnInfo, holder, i);
			applyColumnVisibility(mInfoColumnInfo, holder, i);
		}
	}

	/**
	 * Records the mode in mViewType, then styles the row. Type 6 colours each column cell by row
	 * parity and field-group band. Types 0 and 1 colour the whole row dark or light by parity.
	 * Every handled mode also syncs the horizontal scroll and tags the row's containers with its
	 * index.
	 */
	@Override
	protected void bindView(QuoteRowViews.Holder holder, View v, int viewMode, final int rowIdx) {
		mViewType = viewMode;
		switch (viewMode) {
			case 6:
				// A band number is bumped each time a column's first fid falls in a different
				// group than the previous column's. Example: groups A, A, B give bands 1, 1, 2. An
				// even row then uses content_1 for odd bands and content_3 for even; an odd row
				// uses content_2 and content_4. Columns whose fids belong to no group return null
				// and stay in the band of a preceding null.
				mFieldGroups = mBillingListView.getFieldGroup();
				FieldGroup prevFieldGroup = null;
				int j = 0, groupIndex = 0;
				if (mTitleColumnInfo != null) {
					for (ColumnInfo info : mTitleColumnInfo) {
						FieldGroup fieldGroup = getGroupForFid(info.m_arrFID.get(0));
						if (j == 0 || fieldGroup != prevFieldGroup) {
							groupIndex++;
							prevFieldGroup = fieldGroup;
						}

						if (rowIdx % 2 == 0) {
							holder.mColumnList.get(j).setBackgroundColor(groupIndex % 2 == 0 ?
									ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_content_3) : ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_content_1));
						} else {
							holder.mColumnList.get(j).setBackgroundColor(groupIndex % 2 == 0 ?
									ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_content_4) : ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_content_2));
						}
						j++;
					}
				}

				// Info columns continue both the cell index j and the band count from the header
				// columns, so banding runs across the whole row.
				if (mInfoColumnInfo != null) {
					for (ColumnInfo info : mInfoColumnInfo) {
						FieldGroup fieldGroup = getGroupForFid(info.m_arrFID.get(0));
						if (j == 0 || fieldGroup != prevFieldGroup) {
							groupIndex++;
							prevFieldGroup = fieldGroup;
						}

						if (rowIdx % 2 == 0) {
							holder.mColumnList.get(j).setBackgroundColor(groupIndex % 2 == 0 ?
									ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_content_3) : ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_content_1));
						} else {
							holder.mColumnList.get(j).setBackgroundColor(groupIndex % 2 == 0 ?
									ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_content_4) : ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_content_2));
						}
						j++;
					}
				}

				// 滾動條滑至相對應位置
				updateHorizontalScroll(holder);
				// The row index is stored on the scroll view and both containers so scroll and
				// click handlers can tell which row they belong to.
				holder.mHsv.setTag(rowIdx);
				holder.mHeaderLayout.setTag(BillingResources.id.id_quote_tag_data_index, rowIdx);
				holder.mInfoLayout.setTag(BillingResources.id.id_quote_tag_data_index, rowIdx);
				break;
			case 1:
			case 0:
				int rowColor = (rowIdx % 2 == 0) ? BillingResources.color.color_billing_listview_row_dark : BillingResources.color.color_billing_listview_row_light;
				holder.mRootView.setBackgroundColor(ViewUtils.getColor(mContext, rowColor));

				// 滾動條滑至相對應位置
				updateHorizontalScroll(holder);
				holder.mHsv.setTag(rowIdx);
				holder.mHeaderLayout.setTag(BillingResources.id.id_quote_tag_data_index, rowIdx);
				holder.mInfoLayout.setTag(BillingResources.id.id_quote_tag_data_index, rowIdx);
				break;
		}
	}

	/**
	 * Linear search returning the first group whose fields contain fid; null when groups are not
	 * loaded or none matches.
	 */
	protected FieldGroup getGroupForFid(int fid) {
		if (mFieldGroups == null) {
			return null;
		}

		for (FieldGroup group : mFieldGroups) {
			if (group.getFields().contains(fid)) {
				return group;
			}
		}

		return null;
	}

	/**
	 * Walks a single cell cursor i over holder.mColumnList while visiting header fields and then
	 * info fields. Each field's cell visibility follows the column's visible flag. A field with a
	 * value advances the cursor by one cell in mode 6, or by one cell per ';'-separated line
	 * otherwise. Example: "x;y" has one ';', so two cells are bound. A field with no value leaves
	 * the cursor in place, and the walk stops once the cursor passes the last cell.
	 */
	protected void refreshRowFields(QuoteRowViews.Holder holder, int position) {
		int i = 0;
		prepareRow(position);

		if (mTitleColumnInfo != null) {
			for (ColumnInfo info : mTitleColumnInfo) {

				for (int j = 0; j < info.m_arrFID.size(); j++) {
					if (i >= holder.mColumnList.size()) {
						break;
					}

					if (info.m_arrVisible.get(j)) {
						holder.mColumnList.get(i).setVisibility(View.VISIBLE);
					} else {
						holder.mColumnList.get(i).setVisibility(View.GONE);
					}

					// 找出parsing 的方法
					int fid = info.m_arrFID.get(j);
					// The field built here only decides whether and how many cells to bind;
					// bindCellField and bindGroupedCellField build their own fields.
					Field f = mBillingFieldFactory.createField(mModelConfig.mViewID, getRowType(), fid, position);
					if (f != null && f.value != null) {
						if (mViewType == 6) {
							i = bindGroupedCellField(holder, fid, position, i);
						} else {
							//一行需要顯示多行的欄位
							int lineNum = countChar(f.value, ';') + 1;
							for (int k = 0; k < lineNum; k++) {
								i = bindCellField(holder, fid, position, i);
							}
						}
					}
				}
			}
		}

		// Info fields continue from the cursor the header loop left, matching the cell order from
		// row construction.
		if (mInfoColumnInfo != null) {
			for (ColumnInfo info : mInfoColumnInfo) {

				for (int j = 0; j < info.m_arrFID.size(); j++) {
					if (i >= holder.mColumnList.size()) {
						break;
					}

					if (info.m_arrVisible.get(j)) {
						holder.mColumnList.get(i).setVisibility(View.VISIBLE);
					} else {
						holder.mColumnList.get(i).setVisibility(View.GONE);
					}

					int fid = info.m_arrFID.get(j);
					Field f = mBillingFieldFactory.createField(mModelConfig.mViewID, getRowType(), fid, position);
					if (f != null && f.value != null) {
						if (mViewType == 6) {
							i = bindGroupedCellField(holder, fid, position, i);
						} else {
							//一行需要顯示多行的欄位
							int lineNum = countChar(f.value, ';') + 1;
							for (int k = 0; k < lineNum; k++) {
								i = bindCellField(holder, fid, position, i);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The column list is emptied and refilled by fillGroupColumns, so after this call it holds
	 * only the cells just created for this row, header first.
	 */
	protected void bindColumnsToRow(List<ColumnInfo> titleColumnInfo, List<ColumnInfo> infoColumnInfo, TradeDataSource dataSource, QuoteRowViews.Holder holder, int position, View view) {
		holder.mColumnList.clear();
		fillGroupColumns(holder.mHeaderLayout, holder, titleColumnInfo, position, view, dataSource);
		fillGroupColumns(holder.mInfoLayout, holder, infoColumnInfo, position, view, dataSource);
	}

	/**
	 * Row background alternates dark and light by position parity, as in bindView for types 0 and
	 * 1.
	 */
	protected void applyRowBackground(List<ColumnInfo> titleColumnInfo, List<ColumnInfo> infoColumnInfo, TradeDataSource dataSource, QuoteRowViews.Holder holder, int position, View view) {
		int rowColor = (position % 2 == 0) ? BillingResources.color.color_billing_listview_row_dark : BillingResources.color.color_billing_listview_row_light;
		holder.mRootView.setBackgroundColor(ViewUtils.getColor(mContext, rowColor));

		// 滾動條滑至相對應位置
		updateHorizontalScroll(holder);
		holder.mHsv.setTag(position);
		holder.mHeaderLayout.setTag(BillingResources.id.id_quote_tag_data_index, position);
		holder.mInfoLayout.setTag(BillingResources.id.id_quote_tag_data_index, position);
	}

	/**
	 * Assumes groupLayout has one child group per entry of infoList, as inflateRowView creates
	 * them. Each group's cells are discarded and recreated with two lines from the row's expanded
	 * column. Each cell then gets a field: the view-field lookup first, then the factory's field
	 * for that line index. setField is skipped when the value is unchanged.
	 */
	protected void fillGroupColumns(LinearLayout groupLayout, QuoteRowViews.Holder holder, List<ColumnInfo> infoList, int position, View view, TradeDataSource dataSource) {
		if (infoList == null) {
			return;
		}

		for (int i = 0; i < groupLayout.getChildCount(); i++) {
			ColumnInfo expanded = expandColumnLines(infoList.get(i), position);
			LinearLayout fieldLayout = (LinearLayout) groupLayout.getChildAt(i);

			fieldLayout.removeAllViews();
			// lineNum 設為2
			addColumnViews(view, holder, 2, fieldLayout, expanded);

			// j is both the cell's position in the group and the line index passed to the factory,
			// so line j of a multi-line value goes into cell j.
			for (int j = 0; j < fieldLayout.getChildCount(); j++) {
				FieldTextView subField = (FieldTextView) fieldLayout.getChildAt(j);

				int fid = getFieldFid(subField);
				Field oldField = subField.getField();
				Field newField = lookupField(subField, fid, position, j);

				if (newField == null && mBillingFieldFactory != null) {
					Field fallbackField = mBillingFieldFactory.createField(mModelConfig.mViewID, getRowType(), fid, position, j);
					if (oldField != null && fallbackField != null && oldField.value.equals(fallbackField.value)) {
						//DO NOTHING
					}
					else {
						subField.setField(fallbackField);
					}
				} else if (oldField != null && newField != null && oldField.value.equals(newField.value)) {
					//DO NOTHING
				}
				else{
					subField.setField(newField);
				}
				subField.setTag(BillingResources.id.id_quote_tag_data_index, position);
				subField.setTag(BillingResources.id.id_quote_tag_fid, fid);
			}
		}
	}

	/**
	 * Overridable hook that returns a field for one cell of a rebuilt row, here taken from the
	 * factory's view-field lookup.
	 */
	protected Field lookupField(FieldTextView subField, int fid, int rowIdx, int colIdx) {
		return mBillingFieldFactory.createViewField(mModelConfig.mViewID, subField, fid, getRowType(), rowIdx, colIdx);
	}

	/**
	 * Counts lines for each leading visible field, stopping at the first hidden one. Only type-1
	 * rows get a new column: each field repeated once per line, then padded with copies of the
	 * last field up to mMaxLineNumPerLine. Other rows get the original column back unchanged.
	 */
	protected ColumnInfo expandColumnLines(ColumnInfo originInfo, int position) {
		ColumnInfo columnInfo = originInfo;
		SparseArray<Integer> lineCountMap = new SparseArray<>();

		//先取得不為空白的行數
		for (int i = 0; i < columnInfo.m_arrFID.size(); i++) {
			if (!columnInfo.m_arrVisible.get(i)) {
				break;
			}

			int fid = columnInfo.m_arrFID.get(i);
			lineCountMap.put(fid, countLines(fid, position));
		}

		boolean isTitle = getItemViewType(position) == 1 ? true : false;
		if (isTitle) {
			columnInfo = new ColumnInfo();
			int lineCount = 0;
			for (int i = 0; i < originInfo.m_arrFID.size(); i++) {

				if (!originInfo.m_arrVisible.get(i)) {
					break;
				}

				int fid = originInfo.m_arrFID.get(i);
				int currentCount = lineCountMap.get(fid, 0);
				lineCount += currentCount;
				for (int j = 0; j < currentCount; j++) {
					columnInfo.addColumn(fid, originInfo.m_arrTitleText.get(i), originInfo.m_arrAlign.get(i), originInfo.m_arrClass.get(i), originInfo.m_arrVisible.get(i));
					columnInfo.m_leftPading = originInfo.m_leftPading;
					columnInfo.m_nWidth = originInfo.m_nWidth;
				}
			}

			// Example: fields A (2 lines) and B (1 line) with a maximum of 4 give A, A, B, then
			// one extra B for a total of 4 entries.
			if (lineCount < mMaxLineNumPerLine) {
				// 補空的空白字元
				for (int i = 0; i < (mMaxLineNumPerLine - lineCount); i++) {
					columnInfo.addColumn(originInfo.m_arrFID.get(originInfo.m_arrFID.size() - 1), originInfo.m_arrTitleText.get(originInfo.m_arrTitleText.size() - 1),
							originInfo.m_arrAlign.get(originInfo.m_arrAlign.size() - 1),
							originInfo.m_arrClass.get(originInfo.m_arrClass.size() - 1),
							originInfo.m_arrVisible.get(originInfo.m_arrVisible.size() - 1));
				}
			}
			columnInfo.buildFieldArray();
		}

		return columnInfo;
	}

	/**
	 * Cells without a fid tag are treated as fid 0.
	 */
	protected int getFieldFid(FieldTextView subField) {
		Object tag = subField.getTag(BillingResources.id.id_quote_tag_fid);
		return (tag != null) ? (Integer) tag : 0;
	}

	/**
	 * Adds one cell per fid of the column to the group and to holder.mColumnList, all sharing one
	 * LayoutParams with the column width, field height and padding margins. Visibility follows the
	 * column's flags. The anchor tag points at the group.
	 */
	protected void addColumnViews(View v, QuoteRowViews.Holder holder, float lineNum, LinearLayout group, ColumnInfo info) {
		int fid;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(info.m_nWidth, mFieldHeight);
		((ViewGroup.MarginLayoutParams) lp).setMargins(info.m_leftPading, 0, mFieldPadding, 0);
		for (int i = 0; i < info.m_arrFID.size(); i++) {
			FieldTextView fieldTextView = createFieldView();
			if (i >= info.m_arrFID.size()) {
				break;
			}

			fid = info.m_arrFID.get(i);
			if (fid == 8 || fid == 9) {
				fieldTextView.setFillBackgroundEnable(true);
			}
			fieldTextView.setTag(BillingResources.id.id_quote_tag_fid, fid);
			fieldTextView.setTag(BillingResources.id.id_quote_tag_hit_cell, v);
			fieldTextView.setTag(BillingResources.id.id_quote_tag_anchor_view, group);
			fieldTextView.setOnClickListener(this);
			fieldTextView.setHAlignment(info.m_arrAlign.get(i));
			fieldTextView.setVisibility(info.m_arrVisible.get(i) ? View.VISIBLE : View.GONE);
			holder.mColumnList.add(fieldTextView);
			fieldTextView.setLineNum(lineNum);
			group.addView(fieldTextView, lp);
		}
	}

	/**
	 * Example: "a;b;c" with ';' gives 2.
	 */
	protected int countChar(String str, char c) {
		int cnt = 0;
		for (int i = 0; i < str.length(); i++)
			if (str.charAt(i) == c) cnt++;
		return cnt;
	}

	/**
	 * Every provider and factory lookup passes this row type; subclasses override it to read
	 * another kind of row.
	 */
	protected BillingColumnType getRowType() {
		return BillingColumnType.GENERAL_ROW;
	}

	/**
	 * Header cells and info cells are inflated from two different layouts, so they can be styled
	 * separately.
	 */
	protected FieldTextView createFieldView() {
		return (FieldTextView) mLayoutInflater.inflate(BillingResources.layout.layout_billing_fieldtextview, null, false);
	}

	@Override
	protected FieldTextView createInfoFieldView() {
		return (FieldTextView) mLayoutInflater.inflate(BillingResources.layout.layout_billing_fieldtextview_value, null, false);
	}

	/**
	 * Compares the provider's raw value for fid and keys with the value already shown in cell j.
	 * TextFields of schema class "ViewItem" are never compared directly. When nothing matches, the
	 * result is whether the factory's createColumnField returns a field for the cell.
	 */
	protected boolean cellMatches(QuoteRowViews.Holder holder, int fid, int j, int... keys) {
		// 先取得對應 column
		String fieldValue = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), fid, keys);

		Field field = holder.mColumnList.get(j).getField();
		FieldDefinition fieldDefinition = mFieldSchemaConfig.getField(fid);
		if (fieldDefinition != null && field != null) {
			if (field instanceof TextField) {
				if (fieldDefinition.getStrClass() == null || !fieldDefinition.getStrClass().equals("ViewItem")) {
					if (field.value.equals(fieldValue)) return true;
				}
			} else if (field.value.equals(fieldValue)) return true;
		}

		return mBillingFieldFactory.createColumnField(mModelConfig.mViewID, holder, getRowType(), fid, j, keys) != null;
	}

	/**
	 * Tags cell i with row and fid, then leaves it alone if cellMatches holds; otherwise it builds
	 * a field and sets it only when the value changed. Returns the next cursor position. With no
	 * factory and no match the cursor is not advanced.
	 */
	protected int bindCellField(QuoteRowViews.Holder holder, int fid, int position, int i) {
		if (i >= holder.mColumnList.size()) {
			return i;
		}

		holder.mColumnList.get(i).setTag(BillingResources.id.id_quote_tag_data_index, position);
		holder.mColumnList.get(i).setTag(BillingResources.id.id_quote_tag_fid, fid);

		Field field;
		if (cellMatches(holder, fid, i, new int[]{position})) {
			return ++i;
		} else if (mBillingFieldFactory != null) {
			field = holder.mColumnList.get(i).getField();
			Field temp = mBillingFieldFactory.createField(mModelConfig.mViewID, getRowType(), fid, position);
			if (field != null && temp != null && field.value.equals(temp.value)) {
				//DO NOTHING
			}
			else {
				holder.mColumnList.get(i).setField(temp);
			}
			i++;
		}

		return i;
	}

	/**
	 * Like bindCellField, but keys the lookup by row and column group. The group index from the
	 * list view's map is shifted down by one when positive, e.g. 3 becomes 2 while 0 stays 0.
	 * Without a factory the cursor is returned unmoved.
	 */
	protected int bindGroupedCellField(QuoteRowViews.Holder holder, int fid, int position, int i) {
		if (i >= holder.mColumnList.size()) {
			return i;
		}

		holder.mColumnList.get(i).setTag(BillingResources.id.id_quote_tag_data_index, position);
		holder.mColumnList.get(i).setTag(BillingResources.id.id_quote_tag_fid, fid);

		Field field;
		if (mBillingFieldFactory != null) {
			int groupId = mBillingListView.getColGroupIndexMap().get(i);
			groupId = groupId > 0 ? groupId - 1 : groupId;
			if (cellMatches(holder, fid, i, position, groupId)) {
				return ++i;
			} else {
				field = holder.mColumnList.get(i).getField();
				Field temp = mBillingFieldFactory.createField(mModelConfig.mViewID, getRowType(), fid, position, groupId);
				if (field != null && temp != null && field.value.equals(temp.value)) {
					// DO NOTHING
				} else {
					holder.mColumnList.get(i).setField(temp);
				}
				i++;
			}
		}

		return i;
	}

	/**
	 * Line count is the number of ';'-separated parts, capped at mMaxLineNumPerLine when that is
	 * non-zero. Example: "a;b;c;d" with a cap of 3 gives 3, and with a cap of 0 gives 4.
	 * String.split drops trailing empty parts, so "a;b;" counts 2.
	 */
	protected int countLines(int fid, int position) {
		String fieldValue = mBillingDataProvider.getValue(mModelConfig.mViewID, getRowType(), fid, position);
		int lineNum = fieldValue.split(";").length;
		return lineNum >= mMaxLineNumPerLine && mMaxLineNumPerLine != 0 ? mMaxLineNumPerLine : lineNum;
	}

	/**
	 * Builds the multi-line column list from style "1" of the title group for mTitleKeyID. Header
	 * lists take fixed segments and info lists take non-fixed ones. Each incoming column is then
	 * matched by its first fid to the segment starting with that fid. The result follows the
	 * incoming order, and columns with no matching segment are dropped.
	 */
	protected List<ColumnInfo> buildColumnInfos(boolean isTitle, List<ColumnInfo> columnInfoList) {

		// A null input returns an empty list before the title table is read.
		if (columnInfoList == null) {
			return new ArrayList<>();
		}

		// 將對應的欄位找出來
		SegmentList fieldLists = mTitleTableConfig.findGroupOrNew(mTitleKeyID).getStyle("1").getSegments();

		List<ColumnInfo> columnInfoListTitle = new ArrayList<>();
		for (FieldItemList fieldList : fieldLists) {
			ColumnInfo info = new ColumnInfo();
			// Fields without a schema definition are skipped, so a segment keeps only the defined
			// fields.
			for (FieldItem fieldItem : fieldList) {
				int fieldId = fieldItem.getFieldID();
				FieldDefinition fieldDefine = mFieldSchemaConfig.getField(fieldId);
				if (fieldDefine != null) {
					// 2: 靠右, 0: 靠左, 其餘置中
					int alignment = fieldDefine.getAlign();
					Alignment.HorizontalAlignment newAlignment = alignment == 2 ? Alignment.HorizontalAlignment.RIGHT :
							(alignment == 0 ? Alignment.HorizontalAlignment.LEFT : Alignment.HorizontalAlignment.CENTER);
					info.addColumn(fieldId, fieldDefine.getDisplay(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString())
							, newAlignment, fieldDefine.getStrClass(), fieldItem.isVisible());
				}
			}

			info.buildFieldArray();

			if (isTitle) {
				if (fieldList.hasFixed()) {
					columnInfoListTitle.add(info);
				}
			} else {
				if (!fieldList.hasFixed()) {
					columnInfoListTitle.add(info);
				}
			}
		}

		final List<ColumnInfo> result = new ArrayList<>();
		SparseArray<ColumnInfo> fidMap = new SparseArray<>();
		// If two segments start with the same fid, the later one replaces the earlier in the map.
		for (ColumnInfo cols : columnInfoListTitle) {
			fidMap.put(cols.m_arrFID.get(0), cols);
		}

		for (ColumnInfo cols : columnInfoList) {
			int fid = cols.m_arrFID.get(0);
			ColumnInfo fromMap = fidMap.get(fid);
			if (fromMap != null && fromMap.m_arrFID != null) {
				for (int i = 0; i < fromMap.m_arrFID.size(); i++) {
					// 需要比較config 設定和 signle  line mode 的欄位顯示設定
					if (fromMap.m_arrVisible.get(i)) {
						// Only fields the segment shows can be hidden, using the incoming column's
						// first visibility flag; the incoming width and left padding are copied
						// when at least one field is visible. The segment object itself is changed
						// and returned, not a copy.
						fromMap.m_arrVisible.set(i, cols.m_arrVisible.get(0));
						fromMap.m_nWidth = cols.m_nWidth;
						fromMap.m_leftPading = cols.m_leftPading;
					}
				}

				result.add(fromMap);
			}
		}
		return result;
	}

	/**
	 * Creates a type-1 row whose header and info containers hold only empty groups, one per
	 * column. bindColumnsToRow fills them on every bind.
	 */
	protected View inflateRowView(QuoteRowViews.Holder holder) {
		holder.mSymbolIdxDefFields = new ArrayList<>();
		View v = mLayoutInflater.inflate(BillingResources.layout.layout_billing_info_row, null);
		holder.mColumnList = new ArrayList<>();
		holder.mHeaderLayout = (LinearLayout) v.findViewById(BillingResources.id.id_quote_info_row_header_container);
		holder.mInfoLayout = (LinearLayout) v.findViewById(BillingResources.id.id_quote_info_row_info_container);
		holder.mRootView = (RelativeLayout) v.findViewById(BillingResources.id.id_quote_info_row_root);
		holder.mHsv = (QuoteHorizontalScrollView) v.findViewById(BillingResources.id.id_quote_info_row_hsv);
		holder.mHsv.setPadingEnabled(mEnableFieldScroll);
		holder.mHsv.setOnScrollListener(mContentScrollListener);
		holder.mInfoLayout.setTag(BillingResources.id.id_quote_tag_hit_cell, v);

		addColumnGroups(holder.mRootView, holder, 2, holder.mHeaderLayout, mTitleColumnInfo);
		addColumnGroups(holder.mRootView, holder, 2, holder.mInfoLayout, mInfoColumnInfo);

		v.setTag(holder);
		return v;
	}

	/**
	 * Adds one empty vertical group per column; cells are added later by fillGroupColumns.
	 */
	private void addColumnGroups(View v, QuoteRowViews.Holder holder, float lineNum, LinearLayout layout,
								 List<ColumnInfo> columnInfoList) {
		LinearLayout group;//兩行顯示的
		for (ColumnInfo info : columnInfoList) {
			group = new LinearLayout(mContext);
			group.setOrientation(LinearLayout.VERTICAL);
			layout.addView(group, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onTouchStateChanged(boolean enable) {
		super.onTouchStateChanged(enable);
	}

	/**
	 * The popup is dismissed before the chosen menu action is handled.
	 */
	@Override
	public void onQuoteItemClick(XQuoteMenuView.QuoteItem item) {
		mQuotePopupMenuController.dismissPopup();
		mQuotePopupMenuController.handleMenuAction(item.id);
	}

	@Override
	protected int getDefaultFieldHeight() {
		// Row cell height comes from the billing dimension resource.
		return mContext.getResources().getDimensionPixelSize(BillingResources.dimen.dimen_billing_content_field_height);
	}

	/**
	 * Events passed to this method are ignored.
	 */
	@Override
	public void onEvent(Object subject, Object param) { }
}
