/*
 * Shows simulated tick lists for one symbol in a SimulateTickView, with a pre-market tab
 * (Simulate) and a before-close tab (Simulate2), each backed by its own TickDataManager. release()
 * builds both managers and the view, and the view calls back into requestTicks and
 * onTopStateChanged. onDataUpdate sends Tick and TickList events through handleTickData and
 * applyTickUpdate into the manager picked by mCurrentDataType, and refreshTickList loads rows from
 * that manager into the view. While the list is scrolled away from the top, new rows are held in a
 * cache and shown when it returns to the top. Selecting a tab copies that tab's flags and cache
 * into the "Current" working fields.
 */
package com.garnebex.djmodetick.alert;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.symbol.SymbolNavNodes;
import com.garnebex.djmodetick.view.simulatetick.SimulateTickHelper;
import com.garnebex.djmodetick.view.simulatetick.SimulateTickView;
import com.garnebex.djmodetick.view.simulatetick.TickRecord;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * 試算 Tick 頁
 *
 * - 盤前試算 (Simulate)
 * - 收盤前試算 (Simulate2)
 */
public class TickPage extends SymbolModeBase implements SimulateTickHelper, SimulateTickView.TopStateListener {

	static private final org.slf4j.Logger logger  = LoggerFactory.getLogger(TickPage.class);
	private final String TAG = this.getClass().getSimpleName();

	protected SimulateTickView mTickListView = null;
	protected UIConfig m_uiConfig = null;
	protected List<String> mTickFieldList = null;
	protected SymbolNavNodes mSymbolData = null;
	/**
	 * Offset treated as the earliest tick: when a load starts here, updateFirstTickPull turns off
	 * pulling for older rows.
	 */
	protected int FIRST_TICK_INDEX = 1;

	/**
	 * Both managers are created in release(); currentDataWrapper returns one of them by
	 * mCurrentDataType, so every request, range update and row load goes to the tab on screen.
	 */
	private TickDataManager mPreMarketDataWrapper;
	private TickDataManager mBeforeCloseDataWrapper;

	// List View Top State
	private ArrayList<TickRecord> mNotTopCacheCurrent = new ArrayList<TickRecord>();
	private ArrayList<TickRecord> mNotTopCachePreMarket = new ArrayList<TickRecord>();
	private ArrayList<TickRecord> mNotTopCacheBeforeClose = new ArrayList<TickRecord>();

	protected boolean mIsListViewTopCurrent = true;
	protected boolean mIsListViewTopPreMarket = true;
	protected boolean mIsListViewTopBeforeClose = true;

	// Flag of the first request tick data.
	protected boolean mIsFirstRequestCurrent = true;
	protected boolean mIsFirstRequestPreMarket = true;
	protected boolean mIsFirstRequestBeforeClose = true;

	protected boolean mCleanDataFlagCurrent = true;
	protected boolean mCleanDataFlagPreMarket = true;
	protected boolean mCleanDataFlagBeforeClose = true;

	// Flag of list view data for no top update.
	protected boolean mIsNotTopUpdateDataCurrent = false;
	protected boolean mIsNotTopUpdateDataPreMarket = false;
	protected boolean mIsNotTopUpdateDataBeforeClose = false;

	protected boolean mShowTitle = false;
	protected QuoteDataType mCurrentDataType = QuoteDataType.Simulate;

	protected int[] mQuoteFieldIDs = {6, 10, 11};

	public TickPage(Context context, SymbolKey symbolKey, UIConfig uiRes, boolean showTitle) {
		super(context, symbolKey, uiRes);
		this.m_uiConfig = uiRes;
		this.mShowTitle = showTitle;
	}

	/**
	 * Builds the two managers and the list view; getView, requestTicks and onVisibilityChanged use
	 * them without null checks, so this must run first.
	 */
	@Override
	public void release() {

		mPreMarketDataWrapper = new TickDataManager(mContext, mSymbolService, mSymbolKey, mSymbolInfo);
		mPreMarketDataWrapper.setTickID1(QuoteDataType.Simulate);

		mBeforeCloseDataWrapper = new TickDataManager(mContext, mSymbolService, mSymbolKey, mSymbolInfo);
		mBeforeCloseDataWrapper.setTickID1(QuoteDataType.Simulate2);

		// List View 初始化
		mTickListView = new SimulateTickView(mContext, null, mShowTitle);
		// Registering this page routes the view's load requests to requestTicks and its
		// top-of-list changes to onTopStateChanged.
		mTickListView.setHelper(this);
		mTickListView.setOnListViewTopListener(this);
		mTickListView.setTitleMode(mSymbolInfo);

	}

	@Override
	public View getView() {
		return mTickListView;
	}

	@Override
	public void onVisibilityChanged(boolean isVisibleToUser) {
		// The argument is ignored; visibility is read from isVisible() instead.
		if (isVisible()) {
			if (mSymbolKey != null) {
				mTickListView.requestData();

				// 首次顯示時註冊 Field
				if (mCleanDataFlagCurrent) {
					if (mSymbolInfo != null) {
						// Field IDs and titles come from the UI config, keyed by market type
						// version code and market ID; mSymbolInfo is preferred, with mSymbolData's
						// symbol info as the fallback.
						setTickFields(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getMarket().getID());
					} else if (mSymbolData != null && mSymbolInfo == null) {
						setTickFields(mSymbolData.symbolInfo.getMarketType().getVersionCode(), mSymbolData.symbolInfo.getMarket().getID());
					}
					// Clearing the flag stops later visibility changes from registering the fields
					// again.
					mCleanDataFlagCurrent = false;
				}
			}
		} else {
			// Hiding the page stops the tick feed of both managers, not only the active one.
			mPreMarketDataWrapper.stopTick();
			mBeforeCloseDataWrapper.stopTick();
		}
	}

	private void setTickFields(int versionCode, int excId) {
		mTickListView.setFieldIDs(mUiConfig.getSimulatedSymbolTickIndexes(versionCode, excId));
		mTickFieldList = mUiConfig.getSimulatedSymbolTickList(versionCode, excId);
		mTickListView.setFieldTitles(mTickFieldList);
	}

	/**
	 * 請求試算 Tick 資料
	 * @param offset 起始位置
	 */
	@Override
	public void requestTicks(int offset) {

		// After the request, only a first query that has ticks refreshes the list here; other
		// results arrive later as Tick events.
		TickDataManager dataWrapper = currentDataWrapper();

		dataWrapper.requestTick(offset);

		if (dataWrapper.isFirstQuery() && (dataWrapper.getTickCount() > 0)) {
			// List view refreshes for the first query.
			int offset2 = dataWrapper.getTickStart();
			int count2 = dataWrapper.getTickEnd() - dataWrapper .getTickStart() + 1;
			refreshTickList(offset2, count2);
			updateFirstTickPull(offset2);
		}
	}

	@Override
	public void requestInitialTicks(int offset) {
	}

	/**
	 * 第一筆資料時讓ListView無法下拉
	 * @param offset 起始位置
	 */
	private void updateFirstTickPull(int offset) {
		if (offset == FIRST_TICK_INDEX) {
			mTickListView.setCanPull(false);
		}
	}

	/**
	 * 無資料顯示
	 */
	private void updateEmptyState() {
		// A count of zero or below shows the no-data view.
		if (currentDataWrapper().getTickCount() <= 0) {
			mTickListView.setNoDataVisible(true);
		} else {
			mTickListView.setNoDataVisible(false);
		}
	}

	private TickDataManager currentDataWrapper() {
		if (mCurrentDataType == QuoteDataType.Simulate) {
			return mPreMarketDataWrapper;
		}
		return mBeforeCloseDataWrapper;
	}

	@Override
	public void onDataUpdate(SymbolKey symbolKey, Object data) {

		// SunRise is handled before the visibility check, so both managers' ranges and limits and
		// the view's data reset even while the page is hidden.
		DataEvent dataEvt = (DataEvent) data;

		// 盤初清除檔
		if (dataEvt.mKind == DataEvent.DataEventKind.SunRise) {
			resetDataWrappers();
		}

		if (!isVisible())
			return;

		Object typeObj = dataEvt.mTypeObj;
		DataEvent.DataEventKind eventKind = dataEvt.mKind;
		TickDataManager dataWrapper = currentDataWrapper();

		switch (eventKind) {
			case Quote:
				String symbolId = (String) typeObj;
				// Quote events reach the active manager only when they name this page's symbol.
				if (mSymbolKey != null && mSymbolKey.matches(symbolId)) {
					dataWrapper.onSymbolEvent(typeObj);
				}
				break;
			case Tick:
				handleTickData((ArrayList<Object>) typeObj);
				break;
			case TickList:
				List<ArrayList<Object>> tickList = (List<ArrayList<Object>>) typeObj;
				for(ArrayList<Object> tick : tickList) {
					handleTickData(tick);
				}
				break;
			default:
				break;
		}
	}

	protected void handleTickData(ArrayList<Object> tickData) {
		// Tick payload layout as read here: index 0 symbol code, 2 data type, 3 offset, 4 count;
		// ticks of any other data type are dropped.
		QuoteDataType eventType = (QuoteDataType) tickData.get(2);
		if (eventType != QuoteDataType.Simulate && eventType != QuoteDataType.Simulate2) {
			return;
		}
		if (isVisible()) {
			applyTickUpdate(tickData);
		} else if (!mIsListViewTopCurrent && mTickListView.isLoadingMore()) {
			applyTickUpdate(tickData);
		}
	}

	private void resetDataWrappers() {
		if (mPreMarketDataWrapper != null) {
			// The range is set back to offset 0 and count 0 for each tab's own data type.
			mPreMarketDataWrapper.updateTickRange(QuoteDataType.Simulate, 0, 0);
			mPreMarketDataWrapper.resetLimits();
		}
		if (mBeforeCloseDataWrapper != null) {
			mBeforeCloseDataWrapper.updateTickRange(QuoteDataType.Simulate2, 0, 0);
			mBeforeCloseDataWrapper.resetLimits();
		}
		if (mTickListView != null) {
			mTickListView.resetData();
		}
	}

	private void applyTickUpdate(ArrayList<Object> tickData) {

		// A count of zero skips row loading but still updates the empty state below.
		int count = (Integer) tickData.get(4);

		if (count > 0) {
			String symbol = (String) tickData.get(0);
			QuoteDataType type = (QuoteDataType) tickData.get(2);
			int offset = (Integer) tickData.get(3);
			int count2 = (Integer) tickData.get(4);

			TickDataManager dataManager = currentDataWrapper();

			// Rows are added only when the tick's symbol equals the page symbol ignoring case, yet
			// the pull state is updated for any symbol.
			if ((mSymbolInfo != null) && (symbol.compareToIgnoreCase(mSymbolInfo.getCode()) == 0)) {
				addTickData(tickData);
				refreshTickList(offset, count2);
			}

			updateFirstTickPull(offset);
		}
		updateEmptyState();
	}

	private void addTickData(ArrayList<Object> tickData) {
		TickDataManager dataManager = currentDataWrapper();
		dataManager.updateTickRange((QuoteDataType) tickData.get(2),(Integer) tickData.get(3),(Integer) tickData.get(4));
	}

	private void refreshTickList(int offset, int count) {
		TickDataManager dataManager = currentDataWrapper();
		List<TickRecord> tickItems2;
		int tickCount = dataManager.getTickCount();
		// 無資料時清空列表並視為在頂端
		if (tickCount == 0) {
			tickItems2 = new ArrayList<TickRecord>();
			mIsListViewTopCurrent = true;
		} else {
			// A non-empty manager loads just the rows of this update's offset and count.
			tickItems2 = dataManager.loadTicks(offset, count);
		}
		// check List view state
		if (mIsListViewTopCurrent) {
			// List view refreshes when it attaches at top.
			mTickListView.setData(tickItems2);
		} else if (!mIsListViewTopCurrent && mTickListView.isPullRefreshing()) {
			// List view refreshes if it attaches somewhere but pull refresh now.
			mTickListView.setData(tickItems2);
		}  else if (!mIsListViewTopCurrent && tickCount == 0) {
			mTickListView.setData(tickItems2);
		} else {
			// Buffer the tick items until the list view returns to top.
			mNotTopCacheCurrent.clear();
			mNotTopCacheCurrent.addAll(tickItems2);
			mIsNotTopUpdateDataCurrent = true;
		}
	}

	@Override
	public int getDisplayCount() {
		return currentDataWrapper().getTickCount();
	}

	@Override
	public void onTopStateChanged(boolean isTop) {
		// Reaching the top shows any cached rows once and clears the pending flag.
		mIsListViewTopCurrent = isTop;

		if (mIsListViewTopCurrent && mIsNotTopUpdateDataCurrent) {
			mTickListView.setData(mNotTopCacheCurrent);
			mIsNotTopUpdateDataCurrent = false;
		}
	}

	@Override
	public void tearDown() {
		// Both managers are released if they were created; the view itself is left alone.
		if (mPreMarketDataWrapper != null) {
			mPreMarketDataWrapper.release();
		}
		if (mBeforeCloseDataWrapper != null) {
			mBeforeCloseDataWrapper.release();
		}
	}

	// ========== Tab Selection ==========

	@Override
	public void onPreMarketSelected() {

		// Reselecting the active tab changes nothing.
		if (mCurrentDataType == QuoteDataType.Simulate) {
			return;
		}

		mCurrentDataType = QuoteDataType.Simulate;

		// 切換為該 Tab 的列表狀態
		mNotTopCacheCurrent = mNotTopCachePreMarket;
		mIsListViewTopCurrent = mIsListViewTopPreMarket;
		mIsFirstRequestCurrent = mIsFirstRequestPreMarket;
		mCleanDataFlagCurrent = mCleanDataFlagPreMarket;
		mIsNotTopUpdateDataCurrent = mIsNotTopUpdateDataPreMarket;

		mTickListView.setDataType(mCurrentDataType);
	}

	@Override
	public void onBeforeCloseSelected() {

		if (mCurrentDataType == QuoteDataType.Simulate2) {
			return;
		}

		mCurrentDataType = QuoteDataType.Simulate2;

		// 切換為該 Tab 的列表狀態
		mNotTopCacheCurrent = mNotTopCacheBeforeClose;
		mIsListViewTopCurrent = mIsListViewTopBeforeClose;
		mIsFirstRequestCurrent = mIsFirstRequestBeforeClose;
		mCleanDataFlagCurrent = mCleanDataFlagBeforeClose;
		mIsNotTopUpdateDataCurrent = mIsNotTopUpdateDataBeforeClose;

		mTickListView.setDataType(mCurrentDataType);

		// The before-close tab requests data the first time it is selected; the pre-market tab has
		// no such request.
		if (mIsFirstRequestCurrent) {
			mTickListView.requestData();
			mIsFirstRequestCurrent = false;
		}
    }

	@Override
	public void onQuoteTableUpdate(final String symbolId, final SettleState settleState, final QuoteValue[] quoteValues, Field[] fields) {
		super.onQuoteTableUpdate(symbolId, settleState, quoteValues, fields);
		// Without fields, only the base class handles the update.
		if (fields == null) {
			return;
		}
		if (mSymbolKey != null && mSymbolKey.matches(symbolId)) {
			// The first three field values go to updateUpDownLimits in this order; when it returns
			// true, the view is reset with the manager's full tick items.
			if (currentDataWrapper().updateUpDownLimits(fields[0].value, fields[1].value, fields[2].value)) {
				mTickListView.setData(currentDataWrapper().getTickItems());
			}
		}
	}

	@Override
	public int[] getQuoteDataItemFieldID() {
		return mQuoteFieldIDs;
	}

	@Override
	public int[] getQuoteFieldID() {
		return mQuoteFieldIDs;
	}
}
