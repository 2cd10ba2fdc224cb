/*
 * Shows the trade match query results for one trade account as a paged quote list. The create
 * methods build the presenter (OrderMatchQueryView), the row source (EntryAdapter) and the row
 * adapter (OrderMatchQuoteAdapter) and keep them in fields, and initialize then wires the shared
 * query parameter, account and entry agent into them. Account changes, filters, summary modes and
 * sort changes all change the one shared MatchQueryParam, reset the rows and ask the presenter to
 * query again. Scroll events drive a page loader over the active row range. Replies come back
 * through onFieldsUpdated and onSymbolDataUpdate, which restore the sort header and loading state.
 */
package com.garnebex.djmodeordermatch.ordermatch.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.trade.query.TradeQueryListener;
import com.garnebex.djcoreview.trade.view.EntryAdapter;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.ScrollPageLoader;
import com.garnebex.djcoreview.view.quote.SymbolInfoListener;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.AppResources;
import com.garnebex.djmodeordermatch.BaseOrderMatchView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 成交查詢清單
 */
public class OrderMatchView extends BaseOrderMatchView {

	/**
	 * Gets the response code and field ids from onFieldsUpdated, after the base class and the
	 * futures price subscription have handled them.
	 */
	public interface ModelDataUpdateListener {
		void onModelDataUpdated(int responseCode, int[] fieldIds);
	}

	protected final Logger logger = LoggerFactory
			.getLogger(this.getClass());
	protected String TAG = this.getClass().getSimpleName();

	protected OrderMatchQueryView mMatchQueryServiceAdapter;
	protected OrderMatchQuoteAdapter mTradeMatchQueryQuoteDataAdapter;
	protected TradeAccount mSelectedAccount;
	protected MatchQueryParam mQueryParam;

	protected EntryAdapter mDataEntry;
	protected EntryAgent mTradeEntryAgent;
	private ScrollPageLoader mRefRangeHelper;
	private ModelDataUpdateListener mModelDataUpdateListener;

	public OrderMatchView(Context context, QuoteListView listView, String
			defaultStyle, String titleId, String aCode,
			TitleTableManager titleTableManager,
			FieldTableLoader fieldTableLoader,
			TradeAccount tradeAccount, MatchQueryParam queryParam) {
		super(context, listView, defaultStyle, titleId, aCode,
				titleTableManager, fieldTableLoader);

		mSelectedAccount = tradeAccount;
		mQueryParam = queryParam;
		// The page loader's row count provider always reports 1, whatever the real number of rows.
		mRefRangeHelper = new ScrollPageLoader(new
				ScrollPageLoader.RowCountProvider() {

					@Override
					public int getCount() {
						return 1;
					}
				});
	}

	/**
	 * Does nothing when createServiceAdapter has not run yet.
	 */
	public void changeGroup(TradeQueryListener listener) {
		if (mMatchQueryServiceAdapter != null) {
			mMatchQueryServiceAdapter.setTradeQueryController(listener);
		}

	}

	public void setModelDataUpdateListener(ModelDataUpdateListener
														 listener) {
		this.mModelDataUpdateListener = listener;
	}

	@Override
	public void initialize() {
		super.initialize();
		// The same agent goes to both the presenter and the row source, so both work on the same
		// trade entries.
		mTradeEntryAgent = new OrderMatchTradeDataAdapter();
		mMatchQueryServiceAdapter.setQueryParam(mQueryParam);
		mMatchQueryServiceAdapter.setTradeEntryAgent(mTradeEntryAgent);
		mMatchQueryServiceAdapter.setTradeAccount2(mSelectedAccount);
		mDataEntry.setEntryAgent(mTradeEntryAgent);
		mQuoteListView.getListView().setDivider(ViewUtils.getDrawable
				(mContext, AppResources.ColorRes
						.query_table_row_divider));
		// Sets the divider to one density-independent pixel: a density of 2.0 gives 2 px, and 1.5
		// rounds to 2 px.
		mQuoteListView.getListView().setDividerHeight(Math.round
				(mContext.getResources()
						.getDisplayMetrics().density * 1.0F));
	}

	/**
	 * Returns null before initialize; otherwise the cast relies on the agent being the
	 * OrderMatchTradeDataAdapter created in initialize.
	 */
	public OrderMatchTradeDataAdapter getTradeEntryAgent() {
		OrderMatchTradeDataAdapter adapter = null;
		if (mTradeEntryAgent != null) {
			adapter = (OrderMatchTradeDataAdapter) mTradeEntryAgent;
		}
		return adapter;
	}

	/**
	 * isReady recomputes whether quote references apply to the new account. refresh is true only
	 * around switchTradeAccount and is restored to false afterwards. The agent is resumed when
	 * there is no account or the account is not logged in, and on network failure the loading
	 * indicator is turned off.
	 */
	public void changeAccount(TradeAccount account) {
		resetQuoteData();
		mSelectedAccount = account;
		isReady();
		mIsVisible = true;
		mQueryParam.refresh = true;
		mMatchQueryServiceAdapter.switchTradeAccount(mSelectedAccount);
		mQueryParam.refresh = false;
		if (mSelectedAccount == null) {
			mTradeEntryAgent.onResume();
		} else if (mSelectedAccount.getLoginState() != LoginState
				.LOGINED) {
			mTradeEntryAgent.onResume();
		}

		if (mIsNetFail) {
			setRefreshing2(false);
		}
	}

	/**
	 * True only when the row adapter exists and has switched to its symbol controller.
	 */
	public boolean isAdapterReady() {
		return mTradeMatchQueryQuoteDataAdapter != null &&
				mTradeMatchQueryQuoteDataAdapter
				.isChangeToSymbolController();
	}

	@Override
	public QuoteBasePresenter createServiceAdapter() {
		mMatchQueryServiceAdapter = new
				OrderMatchQueryView();
		return mMatchQueryServiceAdapter;
	}

	@Override
	public PagedRowSource createDataEntry() {
		mDataEntry = new EntryAdapter();
		return mDataEntry;
	}

	@Override
	public QuoteRowAdapter createAdapter() {
		mTradeMatchQueryQuoteDataAdapter = new
				OrderMatchQuoteAdapter
				(mContext, "1", true, true, false);
		mTradeMatchQueryQuoteDataAdapter.setEntryAgent
				(mTradeEntryAgent);
		mTradeMatchQueryQuoteDataAdapter.setMultiLineTitleKey
				(mTitleId);
		mTradeMatchQueryQuoteDataAdapter.initQuotePopups(mModeHost);
		logger.debug("{}, getQuoteDataAdapter, mTitleId={}",
				TAG, mTitleId);
		return mTradeMatchQueryQuoteDataAdapter;
	}

	@Override
	public SymbolInfoListener createQuoteListener() {
		return null;
	}

	@Override
	public void requestQuote() {
		mQuoteWrapper.refreshActiveRange();
	}

	@Override
	public void onShow() {
		// Turns the symbol controller flag off and handles the pending trade result for the match
		// filter type before the base class shows the view; the list state is refreshed last.
		pauseCache();

		if (mTradeMatchQueryQuoteDataAdapter != null) {
			mTradeMatchQueryQuoteDataAdapter
					.setChangeToSymbolController(false);
		}

		handleTradeResult(flushPendingUpdates(), mSelectedAccount);

		super.onShow();
		refreshListState(mDataEntry, mTradeEntryAgent);
	}

	/**
	 * Supplies the filter type used by onShow and isReady; it is always Match here.
	 */
	protected BrokerFilters.FilterType flushPendingUpdates() {
		return BrokerFilters.FilterType.Match;
	}

	@Override
	public void onHide() {
		super.onHide();
		stopQuoteUpdates();
	}

	@Override
	public void destroy() {
		super.destroy();
		if (mTradeMatchQueryQuoteDataAdapter != null) {
			mTradeMatchQueryQuoteDataAdapter.release();
		}
	}

	@Override
	public int getModelMode() {
		return 0;
	}

	/**
	 * Starts price updates on the row adapter despite its name; this throws if createAdapter has
	 * not run.
	 */
	public void pauseCache() {
		mTradeMatchQueryQuoteDataAdapter.startPriceUpdates();
	}

	public void stopQuoteUpdates() {
		mTradeMatchQueryQuoteDataAdapter.stopPriceUpdates();
	}

	public void setNetFail(boolean isNetFail) {
		mIsNetFail = isNetFail;
	}

	/**
	 * On failure the row count is set to zero and the adapter notified, so the list empties before
	 * the failure view appears.
	 */
	public void updateNetFailView(boolean isNetFail) {
		if (isNetFail) {
			mDataEntry.setRefedRowCount(0);
			mQuoteAdapter.notifyDataSetChanged();
			mQuoteListView.setNetFailViewVisibility(true);
		} else {
			mQuoteListView.setNetFailViewVisibility(false);
		}
	}

	public void setQueryParams(HashMap<String, String>
											   params) {
		mQueryParam.setFilterMap(params);
	}

	/**
	 * Clears only the query's sort; mCurrentSortFid keeps its value, unlike in applyFilterSum.
	 */
	public void resetSort() {
		if (mQueryParam != null && mQueryParam.sortParam != null) {
			mQueryParam.sortParam.mDirection = SortOption
					.SortDirection.None;
			mQueryParam.sortParam.mFID = 0;
		}
	}

	/**
	 * When the title changes, the current summary mode is applied under the new title first. An
	 * unchanged filter map returns without a new query; otherwise the adapter is detached, rows
	 * are reset to 0..199 and the presenter queries with the new token. titleId must not be null.
	 */
	public void setFilter(HashMap<String, String> token,
										   String titleId) {
		if (!titleId.equalsIgnoreCase(mTitleId)) {
			applyFilterSum(mQueryParam.filterSum, titleId);
		}
		if (TradeUtil.isSameMap(token, mQueryParam
				.getFilterMap())) {
			return;
		}
		mQuoteListView.setAdapter(null);

		mQueryParam.refresh = false;
		initRowRange();
		((OrderMatchQueryView) mQuoteWrapper)
				.requeryWithParams(token);
	}

	/**
	 * Ignored until the list view exists; applies the summary mode and title, then has the
	 * presenter query with the new filter parameters.
	 */
	public void requestFilterSum(SummaryMode filterSum,
														  String titleId,
														  LinkedHashMap<String,
														  String> params) {
		if (mQuoteListView == null) {
			return;
		}
		logger.debug("{}, FilterRequestSum, mTitleId={}, titleId={}, mCurrentStyleKey={}",
				TAG, mTitleId, titleId, mCurrentStyleKey);
		applyFilterSum(filterSum, titleId);

		((OrderMatchQueryView) mQuoteWrapper).applyFilter(filterSum, params);

	}

	/**
	 * 更新 query param
	 *
	 * @param filterSum 新的篩選查詢條件
	 * @param titleId   更新後使用的 title
	 */
	public void applyFilterSum(SummaryMode filterSum,
															String titleId) {
		// Expects sortParam to be non-null, with no guard as in resetSort. The sort is cleared in
		// both the query and mCurrentSortFid, then the rows are reset and the quote reference need
		// is recomputed.
		mQueryParam.filterSum = filterSum;
		mQueryParam.refresh = false;

		mTitleId = titleId.toString();

		mQueryParam.sortParam.mDirection = SortOption
				.SortDirection.None;
		mCurrentSortFid = 0;
		mQueryParam.sortParam.mFID = mCurrentSortFid;

		resetQuoteData();
		isReady();

		mTradeMatchQueryQuoteDataAdapter.setMultiLineTitleKey
				(mTitleId);

		// Column layout comes from the page style that the current style key gives for the new
		// title group.
		PageStyle pageStyle = mTitleConfig.findGroupOrNew(mTitleId)
				.getStyle(mCurrentStyleKey);

		mQuoteListView.setColumnData(mFieldConfig,
				AppContextHolder.getInstance().getAppUserLogInfo()
						.toString(), pageStyle, true);
	}

	/**
	 * Leaves refresh set to true until another path clears it; clears every row and requests the
	 * first 200 again.
	 */
	public void refresh() {
		mQueryParam.refresh = true;
		setRefreshing2(true);

		mTradeMatchQueryQuoteDataAdapter.clearAllRows();
		initRowRange();

		requestQuote();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int
			visibleItemCount, int totalItemCount) {
		// The page loader gets the list's initial row, the row source and the presenter, so it can
		// extend the active range as the user scrolls.
		mRefRangeHelper.onScroll(mQuoteListView.getInitialRow(),
				firstVisibleItem, visibleItemCount, mDataEntry, mMatchQueryServiceAdapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int
			scrollState) {
		mRefRangeHelper.onScrollChanged(mQuoteListView
				.getInitialRow(), scrollState, mDataEntry,
				mMatchQueryServiceAdapter);
	}

	/**
	 * The active range is fixed to the first 200 rows (start 0, end 199); the presenter's initial
	 * count is set to the end index 199, not to 200.
	 */
	public void initRowRange() {
		mDataEntry.mActiveStart = 0;
		mDataEntry.mActiveEnd = 200 - 1;

		mDefaultActive = new ModeRange(mDataEntry
				.mActiveStart, mDataEntry.mActiveEnd,
				ModelConfig.RefMode.ACTIVE);

		logger.info("setInitRow => row on screen:{}, " +
						"init ref row: {}",
				mQuoteListView.getInitialRow(),
				mDataEntry.mActiveEnd);
		mMatchQueryServiceAdapter.setInitCount(mDataEntry
				.mActiveEnd);
	}

	public void clearQuoteList() {
		mQuoteListView.setAdapter(null);
		setRefreshing2(true);
		// Detaches the adapter and shows loading before telling the presenter that the symbol is
		// now empty.
		mQuoteWrapper.onSymbolChanged("");
	}

	@Override
	public void onLayoutChanged(View v, View v1, int i, int
			eventCode) {
		super.onLayoutChanged(v, v1, i, eventCode);

		// For these four event codes the row adapter opens a popup for position i, anchored to v1.
		switch (eventCode) {

			case 40106:
			case 40107:
			case 40155:
			case 40156:
				if (mTradeMatchQueryQuoteDataAdapter != null) {
					mTradeMatchQueryQuoteDataAdapter.showQuotePopup(i, v1);
				}
				break;
		}
	}

	/**
	 * Returns false without any side effect when the row adapter is missing. Otherwise it stops
	 * price updates and decides quote referencing from the model id given by the match type, the
	 * account and the summary mode; this is false without an account or query. Price updates
	 * restart whatever the result.
	 */
	private boolean isReady() {
		if (null == mTradeMatchQueryQuoteDataAdapter) {
			return false;
		}
		stopQuoteUpdates();

		boolean isRefed = false;
		if (null != mSelectedAccount && mQueryParam != null) {
			String modelId = TradeUtil.getModelIdByType
					(flushPendingUpdates(), mSelectedAccount,
							mQueryParam.filterSum);

			isRefed = BrokerFilters.isQuoteRefEnabled
					(flushPendingUpdates(), mSelectedAccount,
							modelId);
		}
		mTradeMatchQueryQuoteDataAdapter.setNeedQuoteRef
				(isRefed);
		pauseCache();
		return isRefed;
	}

	/**
	 * On network failure loading is forced off and the failure view is shown; otherwise the
	 * failure view is hidden and loading follows the argument.
	 */
	public void setRefreshing2(boolean isRefreshing) {
		if (mIsNetFail) {
			isRefreshing = false;
		}
		updateNetFailView(mIsNetFail);
		mQuoteListView.setLoadingVisibility(isRefreshing);
	}

	@Override
	public void onFieldsUpdated(int responseCode, int[] fieldIds) {
		super.onFieldsUpdated(responseCode, fieldIds);

		// Futures accounts subscribe to prices again after every field update.
		if (null != mSelectedAccount && mSelectedAccount
				.getAccType() == AccountType.Future) {
			mTradeMatchQueryQuoteDataAdapter.subscribePrices();
		}

		if (mModelDataUpdateListener != null) {
			mModelDataUpdateListener.onModelDataUpdated(responseCode, fieldIds);
		}
	}

	@Override
	public void onSortChanged(int fieldId,
											  SortOptions
														 .SortDirection sortDirection) {
		// Sort requests on fields that are not a title group are ignored.
		if (!mTitleConfig.containsGroup(fieldId)) {
			return;
		}

		if (mIsNetFail) {
			updateNetFailView(mIsNetFail);
			mQuoteListView.toggleSort(fieldId);
		}

		super.onSortChanged(fieldId, sortDirection);

		// Records whether the sort field changed; onSymbolDataUpdate uses this to toggle the
		// header once the reply arrives.
		if (mCurrentSortFid != fieldId) {
			mIsSortNewFid = true;
		} else {
			mIsSortNewFid = false;
		}

		mIsExecuteSort = true;

		mCurrentSortFid = fieldId;

		mQueryParam.sortParam.mFID = mCurrentSortFid;
		mQueryParam.refresh = false;

		// Asc and Desc map directly; any other direction keeps the field but clears the direction.
		if (sortDirection == SortOptions.SortDirection.Asc) {
			mQueryParam.sortParam.mDirection = SortOption
					.SortDirection.Asc;
		} else if (sortDirection == SortOptions
				.SortDirection.Desc) {
			mQueryParam.sortParam.mDirection = SortOption
					.SortDirection.Desc;
		} else {
			mQueryParam.sortParam.mFID = mCurrentSortFid;
			mQueryParam.sortParam.mDirection = SortOption
					.SortDirection.None;
		}

		// With the pop-up sort dialog, the loading indicator is hidden again right away; the query
		// is re-sent only when the network is up.
		setRefreshing2(true);
		if (mUsePopSortDialog && !mIsNetFail) {
			mQuoteListView.setLoadingVisibility(false);
		}

		if (!mIsNetFail) {
			mMatchQueryServiceAdapter.refreshActiveRange();
		}
	}

	@Override
	public void onSymbolDataUpdate(Object sender, CommandStatus
			status) {
		ModelRequest request = status.param;
		if (request == null) {
			return;
		}



		// Only sort replies are handled, and only while a sort started by onSortChanged is
		// pending. Code -1 marks the next update as normal; code 0 toggles the header when the
		// field is new or its direction differs, and empties the rows. The pending flag is cleared
		// for any code.
		if (request.cmd.equals("sort")) {
			if (mIsExecuteSort) {
				dismissSortDialog();
				mQuoteListView.setLoadingVisibility(false);

				switch (status.statusCode) {

					case -1: {
						mModelReturnType = QuoteBaseView
								.UpdateType.NormalUpdate;
						break;
					}

					case 0: {
						if (mIsSortNewFid || !isSortMatch
								(mQueryParam.sortParam
										.mDirection, mQuoteListView
										.getSortDirection())) {
							mQuoteListView.toggleSort
									(mCurrentSortFid);
						}
						mDataEntry.setRefedRowCount(0);
						mQuoteAdapter
								.notifyDataSetChanged();
						break;
					}

					default: {
						break;
					}
				}
				mIsExecuteSort = false;
			}
		}
	}
}
