/*
 * Drives a scrolling quote list by coordinating four pieces that concrete subclasses supply: a
 * presenter that fetches and subscribes to rows, a paged row source holding loaded rows and the
 * active and cache row windows, a row adapter, and a QuoteListView. load() runs initialize() to
 * build and register these, then setupListView() to bind them, and builds the columns after the
 * first layout pass. onRowCountChanged then runs initQuoteData once the view is visible, which
 * sets the default windows and attaches the adapter. Each data callback passes through
 * onFieldsUpdated into updateDataView, which picks a full refresh, a single-row refresh or a
 * deferral while scrolling. Scroll idle moves the windows and pushes them to the presenter;
 * onShow, onHide and destroy switch the presenter on, off and detach it.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garnebex.djcore.base.callbacks.EmptyCallbacks;
import com.garnebex.djcore.base.callbacks.ExitCallbacks;
import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoretrade.schema.SortOptions.SortDirection;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.widget.dialog3.TitleCloseDialog;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance receives list, scroll, exit, message, empty, connection-status, confirm, row-click
 * and quote callbacks. Registrations with static hubs made in initialize, initQuoteData and onHide
 * are undone in destroy, so every created view must be destroyed.
 */
public abstract class QuoteBaseView
        implements QuoteListView.QuoteListViewEventListener,
        AbsListView.OnScrollListener,
        ExitCallbacks.ExitListener,
        MessageCallbacks.MessageListener,
        EmptyCallbacks.Callback,
        SpotConnectionManager.StatusChangeListener,
        ConfirmListener,
        QuoteRowAdapter.OnRowClickListener,
        QuoteListener {

    private static final Logger logger = LoggerFactory.getLogger(QuoteBaseView.class);
    private boolean mProcBatch = false;
    /**
     * Model modes compared with mCurrentModelMode. applyViewModeChange has no case for GROUPS, so
     * in that mode no presenter check runs and stored sort choices are only reconciled when a sort
     * is already active.
     */
    public static final int GROUPS = 0;
    public static final int SINGLE_LINE = 1;
    public static final int TWO_LINE = 2;
    public static final int SECTION = 3;

    protected Context mContext;

    /**
     * Built by createServiceAdapter and also stored as mQuoteWrapper, so both fields point at the
     * same object.
     */
    protected QuoteBasePresenter mBaseQuoteServiceAdapter;

    /**
     * Row source whose public fields mActiveStart/mActiveEnd and mCacheStart/mCacheEnd are
     * inclusive row windows edited directly here. Its refed row count is how many rows the adapter
     * shows, which can be fewer than getCount().
     */
    protected PagedRowSource mDataEntry;

    protected QuoteListView mQuoteListView;

    protected QuoteRowAdapter mQuoteAdapter;

    /**
     * Callback view of the presenter, used for activation, range updates and capability checks;
     * null after destroy.
     */
    protected QuoteViewCallback mQuoteWrapper;
    protected OnInitFinishedListener mQuotelistviewControllerListener;

    protected FieldTableLoader mFieldConfig;
    protected TitleTableManager mTitleConfig;

    /**
     * Last values reported by onScroll, read by onScrollStateChanged to compute the new active
     * window when scrolling stops.
     */
    protected int firstVisibleItem;
    protected int visibleItemCount;

    protected boolean mIsDestroy;

    protected String mCurrentStyleKey;
    protected int mCurrentSortFid = 0;
    /**
     * -1 after a reset or style change; set to the loaded row count by updateDataView.
     */
    protected int mTotalRowCount;
    /**
     * While true, updateDataView records updated rows in mUpdateDataSet instead of redrawing;
     * flushPendingUpdates applies them when scrolling goes idle.
     */
    protected boolean mIsScrolling;
    protected boolean mIsVisible;
    /**
     * Set once the list view reports a row count. onShow does nothing until it is set, and it is
     * what makes onShow call initQuoteData for a view that was hidden at that moment.
     */
    protected boolean mIsInitQuoteView;
    protected boolean mIsInitQuoteData;
    protected boolean mIsNetFail = false;
    /**
     * Set by onMessage2 while hidden; onShow reapplies the column layout once and clears it.
     */
    protected boolean mIsQuoteTitleChanged;
    protected GroupKey mCurrentGroup;
    /**
     * When set, updates whose presenter title differs from this group's ID are dropped, and
     * runRequestQuote only requests after a group change.
     */
    protected GroupKey mQuoteGroup;
    /**
     * Records that runRequestQuote was called while hidden and did nothing.
     */
    protected boolean mIsIgnoreRunRequestQuote;
    protected boolean mIsGroupChanged;
    protected String mTitleId;
    /**
     * mSortParam is the sort in force. The single-line and multi-line items keep the last sort for
     * each layout so applyViewModeChange can carry or restore a sort when the layout switches.
     */
    protected SortOptions.SortItem mSortParam;
    protected SortOptions.SortItem mSingleLineSortParam;
    protected SortOptions.SortItem mMultiLineSortParam;

    protected boolean mIsExecuteSort = false;
    protected boolean mIsSortNewFid = true;
    protected String mLangId;

    protected boolean mEnableMultiLine;

    protected boolean mIsShowSubTitle;
    protected int mCurrentModelMode;
    protected boolean mIsChangeViewMode;
    protected boolean mEnableFieldScroll;
    protected boolean mEnableSelectSymbolHighlight;

    /**
     * Row indices updated while scrolling, replayed and cleared at scroll idle and cleared again
     * by resetQuoteData.
     */
    protected Set<Integer> mUpdateDataSet;
    protected UIConfig mUiConfig;
    /**
     * When set, the next onShow rebuilds windows and sort and requests quotes through restoreQuote
     * instead of just reattaching.
     */
    protected boolean mIsReconnectWhenViewVisible;

    /**
     * Picks the branch in updateDataView. It is reset to NormalUpdate after each pass that is not
     * deferred by scrolling.
     */
    protected UpdateType mModelReturnType;
    /**
     * An update that arrives while the sidebar is open is only noted, and updateDataView returns
     * before touching the list.
     */
    protected boolean mIsDataUpdateWhileSidebarOpen;
    protected boolean mIsSidebarOpen;

    /**
     * In cache mode the shown row count follows the loaded cache window, and scrolling to the last
     * shown row shows the loading view.
     */
    protected boolean mEnableCacheMode;
    /**
     * Number of rows kept beyond the active end: the cache hint size minus one, for example 49 for
     * a hint of 50.
     */
    protected int mCacheSize;

    /**
     * While true, onFieldsUpdated only tracks the highest updated row and does not redraw.
     */
    protected boolean mIsBatchStart;
    /**
     * Set when one update names more than one row; makes updateDataView redraw the whole list
     * instead of a single row.
     */
    protected boolean mIsBatchUpdate;
    protected boolean mIsBatchUpdateWhileScrolling;
    protected ArrayList<Pair2<Integer, int[]>> mBatchUpdateStatus;

    protected ModeHost mModeHost;
    protected TitleCloseDialog mSortDialog;
    protected boolean mUsePopSortDialog = false;
    /**
     * Highest row index reported since the last redraw; -1 means none, which updateDataView treats
     * as a row-count-only refresh.
     */
    protected int mMaxUpdateIndex = -1;
    /**
     * Error currently shown in a message box. It is cleared when the box closes, so the same error
     * can be shown again later.
     */
    protected NamedItem mIError;
    private boolean m_NeedReconnect = false;
    /**
     * Default windows that start at row 0. mDefaultCache is rebuilt on mode changes: ACTIVE after
     * a reset, PAUSE after pauseCache or a view-mode change.
     */
    protected ModeRange mDefaultActive;
    protected ModeRange mDefaultCache;
    private boolean mIsNeedReconnect = false;
    /**
     * Static, so it is shared by all instances; it is the object-store key hasSortFieldInTitle
     * uses to fetch the title table.
     */
    protected static DataTableType mTitleTableFileObj;
    private GroupType m_CurQuoteType;


    public interface OnInitFinishedListener {
        public void onInitFinished();
    }

    public enum UpdateType {
        NormalUpdate,
        Sort,
        ShowSubtitle,
        GetList
    }


    /**
     * Sets only the shared title-table key. The context, list view, style key and configs stay
     * null and must be assigned before load(), because setupListView dereferences the list view.
     */
    public QuoteBaseView() {
        mTitleTableFileObj = DataTableType.TitleTable;
    }

    public QuoteBaseView(Context context, QuoteListView mainView,
                         String titleId, String styleKey, String groupKey,
                         TitleTableManager titleTable, FieldTableLoader fidTable) {

        mContext = context;
        mQuoteListView = mainView;
        mCurrentStyleKey = styleKey;
        // Calling toString() on titleId makes a null title ID fail here with a
        // NullPointerException.
        mTitleId = titleId.toString();
        mTitleConfig = titleTable;
        mFieldConfig = fidTable;
        mCurrentGroup = GroupKey.parse(groupKey);
        mBatchUpdateStatus = new ArrayList<>();
        mTitleTableFileObj = DataTableType.TitleTable;
    }

    /**
     * Must run before setupListView because it creates the data entry the adapter is given there.
     * It also registers with the trade status host and with EmptyCallbacks, and destroy removes
     * both.
     */
    public void initialize() {
        TradeServiceHost.addStatusCallback(this);
        mDataEntry = createDataEntry();
        mBaseQuoteServiceAdapter = createServiceAdapter();
        if (mBaseQuoteServiceAdapter != null) {
            mBaseQuoteServiceAdapter.setQuoteServiceListener(this);
        }
        // Assigned even when the presenter is null. load() calls through this field right away, so
        // createServiceAdapter must return a presenter for load() to work.
        mQuoteWrapper = mBaseQuoteServiceAdapter;
        SymbolInfoListener wrapperListener = createQuoteListener();
        if (wrapperListener != null) {
            wrapperListener.setQuoteView(this);
        }
        // Sort items exist from here on, so applyViewModeChange and hasSortFieldInTitle never see
        // null sort fields.
        resetSortParams();
        mLangId = AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString();
        mModelReturnType = UpdateType.NormalUpdate;
        mUpdateDataSet = new HashSet<>();
        mUiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        mCurrentModelMode = getModelMode();

        EmptyCallbacks.addListener(this);
        // Passed to the list view in initColumns, after this runs.
        mEnableMultiLine = true;
    }

    /**
     * Fixed order: build the parts, bind the list view, then notify the presenter, so the
     * presenter is first called once the list is wired.
     */
    public void load() {
        initialize();
        setupListView();
        // The symbol is cleared only after the list view is bound.
        mQuoteWrapper.onSymbolChanged("");
    }

    /**
     * Rereads the model mode because a subclass's createAdapter may depend on it.
     */
    protected void setupListView() {
        mCurrentModelMode = getModelMode();
        mQuoteAdapter = createAdapter();
        // If the subclass supplies no adapter, a default one is built for the current style key.
        if (mQuoteAdapter == null) {
            mQuoteAdapter = new QuoteRowAdapter(mContext, mCurrentStyleKey, true, true, false);
        }
        mQuoteAdapter.setOnRowClickListener(this);
        mQuoteAdapter.setDataEntry(mDataEntry);
        mQuoteListView.setQuoteListViewEventListener(this);
        mQuoteListView.getListView().setOnScrollListener(this);
        mQuoteListView.setOnLayoutListener(new QuoteListView.OnLayoutListener() {
            @Override
            public void onLayoutFinished() {
                // The listener removes itself first, so columns are built only on the first layout
                // pass after each setupListView, not on every relayout.
                mQuoteListView.setOnLayoutListener(null);
                initColumns();
            }
        });
    }

    public void onConfigChanged(Configuration newConfig) {

    }

    /**
     * There are three cases. Before the list view has reported a row count, nothing else happens.
     * With a row count but no data yet, initQuoteData runs. Once data exists, the view either
     * restores after a reconnect or reattaches or refreshes the adapter and reactivates the
     * presenter.
     */
    public void onShow() {
        mIsVisible = true;
        mIsScrolling = false;

        // Title-change messages are only needed while hidden, since onShow applies them; onHide
        // registers again.
        MessageCallbacks.unregister(this);

        if (mIsInitQuoteView) {

            if (mIsQuoteTitleChanged) {
                PageStyle style = mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey);
                applyColumnConfig(style.getSegments());
                mIsQuoteTitleChanged = false;
            }
            if (mIsInitQuoteData) {
                if (mIsReconnectWhenViewVisible) {
                    mIsReconnectWhenViewVisible = false;
                    restoreQuote();
                } else {
                    // The adapter may have been detached by changeStyleKey; reattach it rather
                    // than notifying a list with no adapter.
                    if (mQuoteListView.getListView().getAdapter() == null) {
                        mQuoteListView.setAdapter(mQuoteAdapter);
                    } else {
                        mQuoteAdapter.notifyDataSetChanged();
                    }
                    mQuoteWrapper.setActive(true);
                }
            } else {
                initQuoteData();
            }
        }
    }

    /**
     * Stops presenter updates and starts listening for title changes that onShow will apply.
     */
    public void onHide() {
        mIsVisible = false;
        mQuoteWrapper.setActive(false);

        MessageCallbacks.register(this);
    }

    /**
     * Unbinds the list view before detaching the presenter and releasing the data entry. Null
     * checks make each section skip pieces that were never created or are already cleared.
     */
    public void destroy() {
        // Set first so isDestroyed() reports true to anything that runs during teardown.
        mIsDestroy = true;

        ExitCallbacks.removeListener(this);
        MessageCallbacks.unregister(this);

        if (mQuoteWrapper != null) {
            mQuoteWrapper.onPause();
            mQuoteWrapper = null;
        }

        if (mQuoteAdapter != null) {
            mQuoteAdapter.setOnRowClickListener((QuoteRowAdapter.OnRowClickListener) null);
        }

        if (mQuoteListView != null) {
            // Unbind the adapter and listeners from the list view
            mQuoteListView.setAdapter(null);
            mQuoteListView.setQuoteListViewEventListener(null);
            mQuoteListView.getListView().setOnScrollListener(null);
            mQuoteListView.setOnLayoutListener(null);
            mQuoteListView = null;
        }

        // The subscriptions are released while the rows they name are still there.
        if (mBaseQuoteServiceAdapter != null) {
            mBaseQuoteServiceAdapter.setQuoteServiceListener((QuoteListener) null);
            mBaseQuoteServiceAdapter.onActivate();
            mBaseQuoteServiceAdapter = null;
        }

        if (mDataEntry != null) {
            mDataEntry.release();
            mDataEntry = null;
        }

        if (mQuoteAdapter != null) {
            mQuoteAdapter.setOnRowClickListener((QuoteRowAdapter.OnRowClickListener) null);
            mQuoteAdapter = null;
        }

        mFieldConfig = null;

        mTitleConfig = null;

        mUiConfig = null;
        mQuotelistviewControllerListener = null;

        TradeServiceHost.removeStatusCallback(this);

        EmptyCallbacks.removeListener(this);

        mModeHost = null;


        mQuoteAdapter = null;

        mQuotelistviewControllerListener = null;

        if (mBaseQuoteServiceAdapter != null) {
            mBaseQuoteServiceAdapter.onActivate();
            mBaseQuoteServiceAdapter = null;
        }

    }

    /**
     * Connection status changes are delivered here but not acted on; subclasses can override.
     */
    @Override
    public void onStatusChange(Object sender, String brokerId, SpotConnectionManager.SpotStatus broker, ConnectionInfo info) {
    }


    /**
     * Looks up the broker filter for the account. A reRefAction of "1" in any letter case turns
     * the presenter's re-ref action on, and any other value, including null, turns it off. If
     * there is no presenter, no account or no matching filter, nothing changes.
     */
    public void handleTradeResult(BrokerFilters.FilterType filterType, TradeAccount account) {
        if (mBaseQuoteServiceAdapter != null && account != null) {
            BrokerList.Broker.FilterConfig.FilterAccount brokerData = BrokerFilters.findAccountFilter(filterType, account);

            if (brokerData != null) {
                String mRefaction = brokerData.reRefAction;
                mBaseQuoteServiceAdapter.setNeedReRefAction("1".equalsIgnoreCase(mRefaction));
            }
        }
    }


    /**
     * A no-op by default, so row clicks do nothing unless overridden. When called from onRowClick,
     * w carries the row position and h the field ID.
     */
    public void onLayoutChanged(View v, View contentView, int w, int h) {
    }

    /**
     * Row clicks from the adapter go to onLayoutChanged, the hook the list views override.
     */
    @Override
    public void onRowClick(View hitCell, View anchorView, int position, int fieldId) {
        onLayoutChanged(hitCell, anchorView, position, fieldId);
    }

    /**
     * Sets the listener that is notified once the quote data has been initialized.
     */
    public void setQuotelistviewControllerListener(OnInitFinishedListener _listener) {
        this.mQuotelistviewControllerListener = _listener;
    }

    /**
     * Applies a new column layout to the list view and the adapter.
     *
     * @param pageStyle - The new column config to apply
     */
    public void applyColumnConfig(SegmentList pageStyle) {
        // The list view must update first, because the adapter then copies the title and info
        // column info the list view has just recomputed.
        mQuoteListView.updateVisibleColumns(pageStyle);
        mQuoteAdapter.setTitleColumnInfo(mQuoteListView.getTitleColumnInfo());
        mQuoteAdapter.setInfoColumnInfo(mQuoteListView.getInfoColumnInfo());
        mQuoteAdapter.notifyDataSetChanged();
    }

    /**
     * Sets whether cache mode is enabled.
     */
    public void setEnableCacheMode(boolean mode) {
        // Read by updateDataView and onScrollStateChanged; it has no effect on rows already drawn
        // until the next update.
        mEnableCacheMode = mode;
    }

    /**
     * Switches the view to the given group and reloads the quotes.
     *
     * @param _group - The group to switch to
     */
    public void changeGroup(GroupKey _group) {
        // Before data is initialized, or while hidden, the call returns at once and the group
        // change is lost, not queued.
        if (!mIsInitQuoteData) return;
        if (!mIsVisible) return;

        mIsGroupChanged = true;
        // Copies the key, so later changes to the caller's object do not affect the stored group.
        mQuoteGroup = new GroupKey(_group.getGroupType(), _group.getGroupID());
        resetQuoteData();
    }

    public abstract void requestQuote();

    /**
     * Checks whether the request quote should be ignored
     *
     * @return TRUE if request quote should be ignored
     */
    public boolean isIgnoreRunRequestQuote() {
        return mIsIgnoreRunRequestQuote;
    }

    /**
     * Example: while hidden, the flag is set and nothing is requested. With a group set and no
     * pending change, repeat calls are skipped. After changeGroup, exactly one request runs and
     * clears the change flag. With no group set, every visible call requests.
     */
    public void runRequestQuote() {
        if (!mIsVisible) {
            mIsIgnoreRunRequestQuote = true;
            return;
        }
        // Stops repeated requests for an unchanged group.
        if (mQuoteGroup != null && !mIsGroupChanged) {
            return;
        }
        mIsGroupChanged = false;
        mIsIgnoreRunRequestQuote = false;
        requestQuote();
    }

    public abstract int getModelMode();

    public abstract PagedRowSource createDataEntry();

    public abstract QuoteBasePresenter createServiceAdapter();

    public abstract SymbolInfoListener createQuoteListener();

    public abstract QuoteRowAdapter createAdapter();

    /**
     * Re-attaches the adapter, optionally keeping the current scroll position.
     */
    public void applyAdapter(boolean restoreState) {
        // Resetting the adapter loses the scroll position, so the first visible index and its
        // pixel offset are captured first. Example: item 12 at top -30 with no padding is restored
        // as setSelectionFromTop(12, -30).
        if (mQuoteAdapter != null && mQuoteListView != null) {
            if (restoreState) {
                final ListView listView = mQuoteListView.getListView();
                final int index = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                // The offset is measured from the list's top padding; with no child laid out it
                // falls back to 0.
                final int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
                mQuoteListView.setAdapter(mQuoteAdapter);
                // Posting defers the restore until the list has processed the new adapter;
                // selecting right away could be overridden by the new layout.
                mQuoteListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.setSelectionFromTop(index, top);
                        }
                    }
                });
            } else {
                mQuoteListView.setAdapter(mQuoteAdapter);
            }
        }
    }

    /**
     * Maps the column's direction onto the sort-parameter direction: None matches Normal, Asc
     * matches Asc and Desc matches Desc. Every other pairing returns false.
     */
    protected boolean isSortMatch(SortOption.SortDirection sortDir, SortDirection sortParamDir) {
        boolean ret = false;
        switch (sortDir) {
            case None:
                if (sortParamDir == SortDirection.Normal) {
                    ret = true;
                }
                break;

            case Asc:
                if (sortParamDir == SortDirection.Asc) {
                    ret = true;
                }
                break;

            case Desc:
                if (sortParamDir == SortDirection.Desc) {
                    ret = true;
                }
                break;
        }
        return ret;
    }

    protected boolean isDestroyed() {
        return mIsDestroy;
    }

    /**
     * Builds columns from the page style for the current title ID and style key. Called after the
     * first layout and again by changeStyleKey.
     */
    protected void initColumns() {
        PageStyle pageStyle = mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey);
        mQuoteListView.setColumnData(mFieldConfig, AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString(), pageStyle, mEnableMultiLine);
    }

    /**
     * Window ends are inclusive indices. Example: an initial row count of 20 gives an active
     * window of 0..19, and a cache hint of 50 gives a cache window of 0..49 with mCacheSize 49.
     * Both default windows start in ACTIVE mode.
     */
    protected void initQuoteData() {
        mIsShowSubTitle = ((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).isShowSubtitle();
        // Needs the list view laid out, because the initial row count and cache hint come from its
        // measured size.
        mDataEntry.mActiveEnd = mQuoteListView.getInitialRow() - 1;
        mDataEntry.mCacheEnd = mQuoteListView.getCacheHintSize() - 1;
        mCacheSize = mQuoteListView.getCacheHintSize() - 1;
        mDefaultActive = new ModeRange(0, mDataEntry.mActiveEnd, ModelConfig.RefMode.ACTIVE);
        mDefaultCache = new ModeRange(0, mDataEntry.mCacheEnd, ModelConfig.RefMode.ACTIVE);
        mQuoteAdapter.setDataEntry(mDataEntry);
        mQuoteAdapter.setRowMode(QuoteUtils.parseMarketType(mCurrentStyleKey));
        // The same column scroll listener is cast to both scroll and touch listener types, so it
        // must implement both or a ClassCastException is thrown.
        mQuoteAdapter.setContentScrollListener((QuoteHorizontalScrollView.ScrollListener) mQuoteListView.getColumnScrollListener());
        mQuoteAdapter.setHScrollViewTouchListener((QuoteHorizontalScrollView.TouchListener) mQuoteListView.getColumnScrollListener());
        mQuoteAdapter.setTitleColumnInfo(mQuoteListView.getTitleColumnInfo());
        mQuoteAdapter.setInfoColumnInfo(mQuoteListView.getInfoColumnInfo());
        mQuoteListView.setAdapter(mQuoteAdapter);
        mQuoteAdapter.notifyDataSetChanged();
        mIsInitQuoteData = true;
        // Registered only once data is initialized, so onExit's subtitle check never runs before
        // mIsShowSubTitle has been read here.
        ExitCallbacks.addListener(this);

        //Once initial quote data has been initialized, call any registered listeners
        if (mQuotelistviewControllerListener != null) {
            mQuotelistviewControllerListener.onInitFinished();
        }
    }

    /**
     * A no-op until initQuoteData has run. It clears presenter state and shown rows, resets
     * scrolling and pending updates, and shows loading. It then puts the windows back to the
     * defaults and resets the sort.
     */
    public void resetQuoteData() {
        if (!mIsInitQuoteData) {
            return;
        }

        mQuoteListView.setNoDataViewVisibility(false);

        // Clearing presenter state before zeroing the shown rows keeps the adapter from drawing
        // rows of the old group.
        mQuoteWrapper.clearState();
        mDataEntry.setRefedRowCount(0);
        mQuoteAdapter.notifyDataSetChanged();

        mQuoteListView.resetScrollPositions();
        mTotalRowCount = -1;
        mUpdateDataSet.clear();
        mQuoteListView.setLoadingVisibility(true);

        mDataEntry.mActiveStart = mDefaultActive.getStart();
        mDataEntry.mActiveEnd = mDefaultActive.getEnd();
        mDataEntry.mCacheStart = mDefaultCache.getStart();
        mDataEntry.mCacheEnd = mDefaultCache.getEnd();
        // Rebuilt in ACTIVE mode so the next update's pauseCache sends a PAUSE range to the
        // presenter again.
        mDefaultCache = new ModeRange(mDefaultCache.getStart(), mDefaultCache.getEnd(), ModelConfig.RefMode.ACTIVE);
        reloadQuote();

    }

    public void showNotLoginView() {
        if (mQuoteListView != null) {
            mQuoteListView.setAllNotLoginViewVisibility(true);
            mQuoteListView.setLoadingVisibility(false);
        }
    }

    /**
     * LOGINED hides the status view, NOT_LOGIN and LOGIN_FAIL show a not-logged-in view, and
     * LOGINING shows a progress view. Any other state leaves the views as they are.
     */
    public void onLoginStateChanged(LoginState state) {
        if (mQuoteListView != null) {
            if (state == LoginState.LOGINED) {
                mQuoteListView.hideStatusView();
            } else if (state == LoginState.NOT_LOGIN || state == LoginState.LOGIN_FAIL) {
                mQuoteListView.showNotLoginStatus(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List arg = new ArrayList<>();
                        arg.add(CommandId.OPEN_ASSIST_ACCOUNT);
                        // Needs setModeHost to have been called; the sender passed is the click
                        // listener, not this view.
                        mModeHost.onModeWindowNotify(this, ModeAction.CommandID, arg, null);
                    }
                });
            } else if (state == LoginState.LOGINING) {
                mQuoteListView.setLoginIngViewVisibility(true);
            }
        }
    }

    /**
     * Only resets sort state here and in the header; it does not request data.
     */
    public void reloadQuote() {
        resetSortParams();
        mQuoteListView.resetSortState();
    }

    protected void resetSortParams() {
        mSortParam = new SortOptions.SortItem();
        mSortParam.direction = SortDirection.Normal;
        mSortParam.fieldName = "";

        mSingleLineSortParam = new SortOptions.SortItem();
        mSingleLineSortParam.direction = SortDirection.Normal;
        mSingleLineSortParam.fieldName = "";

        mMultiLineSortParam = new SortOptions.SortItem();
        mMultiLineSortParam.direction = SortDirection.Normal;
        mMultiLineSortParam.fieldName = "";
    }

    /**
     * Runs from onRowCountChanged after changeStyleKey. It recomputes the default windows, with
     * the cache in PAUSE mode here, resets scrolling, and then asks the presenter for rows in the
     * new mode, passing a sort only when one had to change.
     */
    private void applyViewModeChange() {
        mCacheSize = mQuoteListView.getCacheHintSize() - 1;
        mDefaultActive = new ModeRange(0, mQuoteListView.getInitialRow() - 1, ModelConfig.RefMode.ACTIVE);
        // PAUSE here, unlike the ACTIVE cache set by initQuoteData and resetQuoteData, so
        // pauseCache sends nothing for it.
        mDefaultCache = new ModeRange(0, mQuoteListView.getCacheHintSize() - 1, ModelConfig.RefMode.PAUSE);
        boolean needShowNoData = false;
        // Each mode needs a presenter capability: single-line needs isTradable, two-line needs
        // isMultiSelect, and section needs isEnabled. If that check fails, the loading view is
        // shown.
        switch (mCurrentModelMode) {
            case SINGLE_LINE:
                if (!mQuoteWrapper.isTradable()) {
                    // no data
                    needShowNoData = true;
                }
                break;

            case TWO_LINE:
                if (!mQuoteWrapper.isMultiSelect()) {
                    // no data
                    needShowNoData = true;
                }
                break;
            case SECTION:
                if (!mQuoteWrapper.isEnabled()) {
                    // no data
                    needShowNoData = true;
                }
                break;
        }

        if (needShowNoData) {
            mQuoteListView.setLoadingVisibility(true);
        }

        mDataEntry.mActiveStart = mDefaultActive.getStart();
        mDataEntry.mActiveEnd = mDefaultActive.getEnd();
        mDataEntry.mCacheStart = mDefaultCache.getStart();
        mDataEntry.mCacheEnd = mDefaultCache.getEnd();
        mIsScrolling = false;
        mQuoteListView.resetScrollPositions();

        // Section mode skips sort reconciliation and always passes a null sort.
        if (mCurrentModelMode == SECTION) {
            mQuoteWrapper.onRowUpdate(mCurrentModelMode, mDefaultActive, mDefaultCache, null);
        } else {
            boolean isSortValueChanged = false;
            // Example: mSortParam is {fid 3, Normal}, the single-line memory is {fid 7, Asc} and
            // the multi-line memory's fid is 9. Entering SINGLE_LINE, 9 differs from 3 and Asc is
            // not Normal, so mSortParam becomes {7, Asc} and is sent to the presenter.
            if (mSortParam.direction == SortDirection.Normal) {
                if (mCurrentModelMode == SINGLE_LINE) {

                    if (mMultiLineSortParam.fid != mSortParam.fid
                            && mSingleLineSortParam.direction != SortDirection.Normal) {
                        mSortParam.fieldName = mSingleLineSortParam.fieldName;
                        mSortParam.fid = mSingleLineSortParam.fid;
                        mSortParam.direction = mSingleLineSortParam.direction;
                        isSortValueChanged = true;
                    }

                } else if (mCurrentModelMode == TWO_LINE) {
                    if (mSingleLineSortParam.fid != mSortParam.fid
                            && mMultiLineSortParam.direction != SortDirection.Normal) {
                        mSortParam.fieldName = mMultiLineSortParam.fieldName;
                        mSortParam.fid = mMultiLineSortParam.fid;
                        mSortParam.direction = mMultiLineSortParam.direction;
                        isSortValueChanged = true;
                    }
                }
            } else {
                // An active sort on a column hidden in the new layout is dropped to Normal and
                // sent. If the column is still visible, both layouts remember it and nothing is
                // sent.
                if (!hasSortFieldInTitle()) {
                    mSortParam.direction = SortDirection.Normal;
                    isSortValueChanged = true;
                } else {
                    mSingleLineSortParam.fieldName = mSortParam.fieldName;
                    mSingleLineSortParam.direction = mSortParam.direction;
                    mSingleLineSortParam.fid = mSortParam.fid;
                    mMultiLineSortParam.fieldName = mSortParam.fieldName;
                    mMultiLineSortParam.direction = mSortParam.direction;
                    mMultiLineSortParam.fid = mSortParam.fid;
                }
            }

            mQuoteWrapper.onRowUpdate(mCurrentModelMode, mDefaultActive, mDefaultCache,
                    isSortValueChanged ? mSortParam : null);
        }
    }

    /**
     * True when any visible column in the current title ID and style key has mSortParam's field
     * ID; hidden columns do not count.
     */
    protected boolean hasSortFieldInTitle() {
        boolean result = false;
        // Reads the title table from the shared object store rather than from mTitleConfig.
        TitleTableManager titleManager = (TitleTableManager) AppObjectStore.get(mTitleTableFileObj);
        PageStyle pageStyle = titleManager.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey);
        SegmentList list = pageStyle.getSegments();
        for (FieldItemList group : list) {
            for (FieldItem column : group) {
                if (column.isVisible()) {
                    if (column.getFieldID() == mSortParam.fid) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Puts the windows back to the defaults, clears sort and shown rows, and then calls
     * requestQuote directly, bypassing the visibility and group checks in runRequestQuote.
     */
    private void restoreQuote() {
        mDataEntry.mActiveStart = mDefaultActive.getStart();
        mDataEntry.mActiveEnd = mDefaultActive.getEnd();
        mDataEntry.mCacheStart = mDefaultActive.getStart();
        mDataEntry.mCacheEnd = mDefaultCache.getEnd();
        resetSortParams();
        mDataEntry.setRefedRowCount(0);
        mQuoteAdapter.notifyDataSetChanged();
        mIsScrolling = false;
        mQuoteListView.resetSortState();
        requestQuote();
    }

    /**
     * If a multi-row update came in while scrolling, the whole list is redrawn. Otherwise each
     * recorded row is refreshed only if it lies in the new active window; rows outside it are
     * dropped. In both cases the set is cleared.
     */
    private void flushPendingUpdates() {
        if (mIsBatchUpdateWhileScrolling) {
            mQuoteAdapter.notifyDataSetChanged();
            mUpdateDataSet.clear();
        } else {
            Iterator<Integer> iterator = mUpdateDataSet.iterator();

            while (iterator.hasNext()) {
                int position = iterator.next();
                // Example: with active rows 10..17, a recorded row 5 is skipped and row 12 is
                // refreshed.
                if (mDataEntry.mActiveStart <= position && position <= mDataEntry.mActiveEnd) {
                    mQuoteAdapter.refreshRow(position);
                }
            }
            mUpdateDataSet.clear();
        }
    }

    /**
     * Switches an ACTIVE cache window to PAUSE once and sends only the cache range to the
     * presenter, with a null active range. Later calls do nothing until resetQuoteData makes the
     * window ACTIVE again.
     */
    private void pauseCache() {
        if (mDefaultCache != null) {
            if (mDefaultCache.getMode() == ModelConfig.RefMode.ACTIVE) {
                mDefaultCache = new ModeRange(mDefaultCache.getStart(), mDefaultCache.getEnd(), ModelConfig.RefMode.PAUSE);
                mQuoteWrapper.updateRange(null, mDefaultCache);
            }
        }
    }

    /**
     * Decides how many rows to show and how to redraw, then clears the update markers. Example: 20
     * rows shown, highest updated index 34 and 30 rows loaded raise the count to 35 and then cap
     * it at 30.
     */
    protected void updateDataView() {
        mTotalRowCount = mDataEntry.getCount();
        // Returns before clearing mMaxUpdateIndex, so the next call after the sidebar closes still
        // sees the pending index.
        if (mIsSidebarOpen) {
            mIsDataUpdateWhileSidebarOpen = true;
            return;
        }
        mIsDataUpdateWhileSidebarOpen = false;
        int rows;
        rows = mDataEntry.getRefedRowCount();
        // The count is raised so the highest updated row is within the shown range.
        if (rows < mMaxUpdateIndex + 1) {
            rows = mMaxUpdateIndex + 1;
        }
        if (rows > mDataEntry.getCount()) {
            rows = mDataEntry.getCount();
        }
        // If both ends of the cache window are loaded, the shown count becomes the window size.
        // Example: cache 0..49 with 40 rows loaded clamps the end to 39 and gives 40 rows.
        if (mEnableCacheMode) {
            int startPos = mDataEntry.mCacheStart;
            int endPos = mDataEntry.mCacheEnd > mDataEntry.getCount() - 1 ? mDataEntry.getCount() - 1 : mDataEntry.mCacheEnd;
            if (mDataEntry.getRow(startPos) != null && mDataEntry.getRow(endPos) != null) {
                rows = endPos - startPos + 1;
            }
        }

        // An empty result still updates the adapter to zero rows before showing the no-data view.
        if (rows == 0 && mDataEntry.getCount() == 0) {
            mDataEntry.setRefedRowCount(rows);
            mQuoteAdapter.notifyDataSetChanged();
            mQuoteListView.setNoDataViewVisibility(true);
            return;
        }

        mQuoteListView.setNoDataViewVisibility(false);

        //No updated row index was recorded: only refresh the row count.
        if (mMaxUpdateIndex == -1) {
            // A count of zero leaves the shown rows as they are.
            mModelReturnType = UpdateType.NormalUpdate;
            mIsGroupChanged = false;
            mIsBatchUpdate = false;
            if (rows != 0) {
                mDataEntry.setRefedRowCount(rows);
                if (mQuoteListView.getListView().getAdapter() == null) {
                    mQuoteListView.setAdapter(mQuoteAdapter);
                } else {
                    mQuoteAdapter.notifyDataSetChanged();
                }
            }
            return;
        }

        // While scrolling, a multi-row update marks a full redraw for idle; a single-row update
        // records just its index.
        if (mIsScrolling) {
            if (mIsBatchUpdate) {
                mIsBatchUpdateWhileScrolling = true;
            } else {
                mUpdateDataSet.add(mMaxUpdateIndex);
            }
        } else {

            switch (mModelReturnType) {
                case NormalUpdate:
                    // A multi-row update or a single shown row sets the exact count and redraws
                    // everything. After a style change the adapter is reattached instead of
                    // notified.
                    if (mIsBatchUpdate || rows == 1) {
                        if (rows != mDataEntry.getRefedRowCount()) {
                            mDataEntry.setRefedRowCount(rows);
                        }
                        if (mIsChangeViewMode) {
                            mIsChangeViewMode = false;
                            mQuoteListView.setAdapter(mQuoteAdapter);
                        } else {
                            if (mQuoteListView.getListView().getAdapter() == null) {
                                mQuoteListView.setAdapter(mQuoteAdapter);
                            } else {
                                mQuoteAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // For a single-row update after a style change, the count only grows, and
                        // the adapter is reattached.
                        if (mIsChangeViewMode) {
                            mIsChangeViewMode = false;
                            if (rows > mDataEntry.getRefedRowCount()) {
                                mDataEntry.setRefedRowCount(rows);
                            }
                            mQuoteListView.setAdapter(mQuoteAdapter);
                        } else {
                            // The count only grows here; if it does not, only the updated row is
                            // redrawn, which avoids a full refresh per tick.
                            if (rows > mDataEntry.getRefedRowCount()) {
                                mDataEntry.setRefedRowCount(rows);
                                if (mQuoteListView.getListView().getAdapter() == null) {
                                    mQuoteListView.setAdapter(mQuoteAdapter);
                                } else {
                                    mQuoteAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Example: with 30 rows shown and row 12 updated, only row 12 is
                                // redrawn.
                                mQuoteAdapter.refreshRow(mMaxUpdateIndex);
                            }
                        }
                    }
                    break;

                case Sort:
                    // A sort result puts the windows back to the defaults, since the row order has
                    // changed.
                    mDataEntry.mActiveStart = mDefaultActive.getStart();
                    mDataEntry.mActiveEnd = mDefaultActive.getEnd();
                    mDataEntry.mCacheStart = mDefaultCache.getStart();
                    mDataEntry.mCacheEnd = mDefaultCache.getEnd();
                    if (rows != mDataEntry.getRefedRowCount()) {
                        mDataEntry.setRefedRowCount(rows);
                    }
                    mQuoteListView.setAdapter(mQuoteAdapter);
                    break;

                case ShowSubtitle:
                    if (rows != mDataEntry.getRefedRowCount()) {
                        mDataEntry.setRefedRowCount(rows);
                    }
                    mQuoteListView.setAdapter(mQuoteAdapter);
                    if (mIsChangeViewMode) {
                        mIsChangeViewMode = false;
                    }
                    break;

                case GetList:
                    // The list is applied only once row 0 has loaded. Even if it has not, the type
                    // is reset below, so the GetList pass is used up.
                    if (mDataEntry.getRow(0) != null) {
                        mIsChangeViewMode = false;
                        if (rows != mDataEntry.getRefedRowCount()) {
                            mDataEntry.setRefedRowCount(rows);
                        }
                        mQuoteListView.setAdapter(mQuoteAdapter);
                    }
                    break;
            }
            // Not reached while scrolling, so a pending Sort or GetList type survives until the
            // next non-scrolling update.
            mModelReturnType = UpdateType.NormalUpdate;
        }


        // Once every loaded row is shown, overscroll stays enabled; onScroll only turns it off
        // while rows are still pending.
        if (mDataEntry.getRefedRowCount() == mDataEntry.getCount()
                && mQuoteListView.getListView().getOverScrollMode() != View.OVER_SCROLL_ALWAYS) {
            mQuoteListView.getListView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }

        // Clearing both markers ensures the next update starts from a fresh row index and
        // single-row mode.
        mMaxUpdateIndex = -1;
        mIsBatchUpdate = false;
    }

    /**
     * The close flag is ignored; the update is handled like any other.
     */
    @Override
    public void onFieldsUpdatedFlagged(int row, int[] fields, boolean _isClose) {
        onFieldsUpdated(row, fields);
    }

    /**
     * Example: fields {3, 8, 12} raise mMaxUpdateIndex to at least 12 and mark a batch. A single
     * entry {5} raises it to at least 5 and leaves the batch flag as it was. The last array entry
     * is used as a row index.
     */
    @Override
    public void onFieldsUpdated(int row, int[] fields) {

        // Any open sort dialog is closed on every update, including updates dropped below.
        dismissSortDialog();

        // Updates that arrive while hidden are discarded, not queued; onShow refreshes from the
        // adapter instead.
        if (!mIsVisible) return;

        if (mQuoteGroup != null) {
            // Drops updates for a group other than the one this view switched to.
            if (!mQuoteGroup.getGroupID().equals(mQuoteWrapper.getTitle())) return;
        }


        /**
         * 保存更新的的資料最後一筆列數
         */
        if (fields.length > 0) {
            // Only the last entry is compared, so the array is expected to end with its highest
            // row.
            int endPos = fields[fields.length - 1];
            if (mMaxUpdateIndex < endPos) {
                mMaxUpdateIndex = endPos;
            }
            if (fields.length > 1) {
                mIsBatchUpdate = true;
            }
        }

        // During a batch only the highest row is tracked; no redraw happens until a later update
        // arrives outside the batch.
        if (mIsBatchStart) {
            return;
        }
        // Redraws only when the presenter reports a selected row for the current mode, pausing the
        // cache window first.
        if (mQuoteWrapper.isRowSelected(mCurrentModelMode)) {
            pauseCache();
            mQuoteListView.setLoadingVisibility(false);
            updateDataView();
        }
    }

    @Override
    public void onSymbolDataUpdate(Object sender, CommandStatus commandStatus) {

    }

    /**
     * Every error hides loading and shows the no-data view; a timeout also shows the
     * network-failure view.
     */
    @Override
    public void onSymbolData(Object sender, NamedItem error) {
        logger.warn("data error: {}", String.format("%s(%s)", error.getMessage(), error.getCode()));

        mQuoteListView.setLoadingVisibility(false);
        mQuoteListView.setNoDataViewVisibility(true);


        if (isNewError(error)) {
            mIError = error;
            // A dialog is shown only for an error that differs from the one on screen; closing it
            // clears mIError.
            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true)
                    .setType(MessageBox.MessageType.MB_OK)
                    .setMessage(mIError.getMessage())
                    .buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult dialogResult, Object result) {
                            // Cleared so the same error can open a new dialog later.
                            mIError = null;
                        }
                    });
        }

        // The timeout check compares codes with contentEquals, so the net-fail view appears even
        // though timeouts never open a dialog.
        if (ErrorCode.E_TIMEOUT.getCode().contentEquals(error.getCode())) {
            mQuoteListView.setNetFailViewVisibility(true);
        }
    }


    /**
     * Returns false for null, for timeouts and for spot parse errors, so those never open a
     * dialog. Otherwise it returns true unless both code and message equal the error already
     * shown.
     */
    private boolean isNewError(NamedItem error) {
        boolean result = false;
        if(error == null){
            return false;
        }
        // These two error types only update the status views in onSymbolData.
        if (ErrorCode.E_TIMEOUT.getCode().contentEquals(error.getCode()) ||
                ServiceErrorCode.E_SPOTPARSEERROR.getCode().contentEquals(error.getCode())) {
            //If timeout or datatransform error don't pop up a new diaglog
            result = false;
        } else {
            //Only if its a different error message do we pop up a new dialog
            String errorCode = "";
            String errorMsg = "";
            if (mIError != null) {
                errorCode = mIError.getCode();
                errorMsg = mIError.getMessage();
            }
            // Either a different code or a different message counts as a new error.
            if (!errorCode.equals(error.getCode()) || !errorMsg.equals(error.getMessage())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Marks the view ready. The first time, it initializes data if visible, or leaves that to
     * onShow. Later calls refresh the adapter's row mode and column info, then either apply a
     * pending style change or reattach the adapter.
     */
    @Override
    public void onRowCountChanged(int rows) {

        mIsInitQuoteView = true;

        mDataEntry.setModelType(mCurrentModelMode);

        // A hidden view defers initialization; onShow sees mIsInitQuoteView and calls
        // initQuoteData.
        if (!mIsInitQuoteData) {
            if (mIsVisible) {
                initQuoteData();
            }
        } else {
            mQuoteAdapter.setRowMode(QuoteUtils.parseMarketType(mCurrentStyleKey));
            mQuoteAdapter.setTitleColumnInfo(mQuoteListView.getTitleColumnInfo());
            mQuoteAdapter.setInfoColumnInfo(mQuoteListView.getInfoColumnInfo());
            // Set by changeStyleKey; applyViewModeChange leaves it set so updateDataView can clear
            // it on the first data pass.
            if (mIsChangeViewMode) {
                applyViewModeChange();
            } else {
                mQuoteListView.setAdapter(mQuoteAdapter);
            }
        }
    }

    /**
     * The field and direction are ignored here. The only effect is the sort dialog, and only when
     * pop-up sorting is enabled, which is off by default.
     */
    @Override
    public void onSortChanged(int fieldID, SortDirection sortDirection) {
        if (mUsePopSortDialog) {
            showSortDialog();
        }
    }

    /**
     * Deactivates the presenter without detaching it; onShow's setActive(true) does not call
     * onActivate.
     */
    protected void pauseService() {
        if (mBaseQuoteServiceAdapter != null) {
            mBaseQuoteServiceAdapter.onDeactivate();
        }
    }

    /**
     * Hook called by onExit only when the subtitle preference has changed.
     */
    protected void onSubTitleChanged() {
    }

    /**
     * The dialog is built once and reused. apply() runs on every call, so repeated sort events
     * reuse the same dialog.
     */
    protected void showSortDialog() {
        if (mSortDialog == null) {
            mSortDialog = new TitleCloseDialog(mContext);
            mSortDialog.setTitleRes(ResourceIds.StringResources.string_quote_sort_msg);

            mSortDialog.setCancelButton(ResourceIds.StringResources.string_UIT_Cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSortDialog.dismiss();

                    // Cancelling the sort dialog also stops the presenter's updates.
                    pauseService();
                }
            });

            mSortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });

        }
        // Runs whether the dialog was just built or reused.
        mSortDialog.apply();
    }

    public void dismissSortDialog() {
        if (mSortDialog != null) {
            mSortDialog.dismiss();
        }
    }

    /**
     * While some loaded rows are not yet shown, overscroll is on only at the top of the list.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (mDataEntry != null && mDataEntry.getRefedRowCount() != mDataEntry.getCount()) {
            if (firstVisibleItem == 0) {
                mQuoteListView.getListView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            } else {
                if (mQuoteListView.getListView().getOverScrollMode() != View.OVER_SCROLL_NEVER) {
                    mQuoteListView.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
            }
        }

        // Stored for onScrollStateChanged, which receives only the scroll state.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    /**
     * Positions are scaled by the multiplier from QuoteUtils.toOrderSide. Example: multiplier 2,
     * first item 10 and 8 visible give active rows 20..35, a cache end of 35 + 49 = 84, which is
     * bumped to 85 because 84 is even.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int market = QuoteUtils.parseMarketType(mCurrentStyleKey);
        int startPos = firstVisibleItem * QuoteUtils.toOrderSide(market);
        int rowsVisible = visibleItemCount * QuoteUtils.toOrderSide(market);
        if (scrollState == SCROLL_STATE_IDLE) {
            // Idle with no rows shown or nothing visible leaves mIsScrolling unchanged and pending
            // updates unflushed.
            if (mDataEntry.getRefedRowCount() != 0 && visibleItemCount != 0) {
                mIsScrolling = false;
                flushPendingUpdates();
                int mLastCacheEndIndex = mDataEntry.mCacheEnd;
                final int endPos = startPos + rowsVisible - 1;
                if (mDataEntry.mActiveStart != startPos || mDataEntry.mActiveEnd != endPos) {
                    mDataEntry.mActiveStart = startPos;
                    mDataEntry.mActiveEnd = endPos;

                    // The cache window extends mCacheSize rows beyond the active end.
                    int mCacheEnd = mDataEntry.mActiveEnd + mCacheSize;

                    // With a multiplier above 1, a cache end that falls on a multiple of it is
                    // moved forward one row.
                    if (QuoteUtils.toOrderSide(market) > 1 && mCacheEnd % QuoteUtils.toOrderSide(market) == 0) {
                        mCacheEnd++;
                    }

                    // Clamped to the last loaded row, so a short list never asks for rows that do
                    // not exist.
                    if (mCacheEnd > mDataEntry.getCount() - 1) {
                        mCacheEnd = mDataEntry.getCount() - 1;
                    }

                    int mActiveEndFixed = mDataEntry.getRefedRowCount() - 1;
                    // The cache end only grows, so scrolling back up keeps rows already cached.
                    if (mDataEntry.mCacheEnd < mCacheEnd) {
                        mDataEntry.mCacheEnd = mCacheEnd;
                    }
                    ModeRange active = new ModeRange(mDataEntry.mActiveStart, mDataEntry.mActiveEnd, ModelConfig.RefMode.ACTIVE);
                    // The presenter receives the new active range and a paused cache range that
                    // always starts at row 0.
                    mQuoteWrapper.updateRange(active, new ModeRange(0, mDataEntry.mCacheEnd, ModelConfig.RefMode.PAUSE));

                    // In cache mode, reaching the last shown row while more rows exist shows
                    // loading until updateDataView shows them.
                    if (mEnableCacheMode) {
                        if (mActiveEndFixed == mDataEntry.mActiveEnd) {
                            if (mDataEntry.mActiveEnd < mDataEntry.getCount() - 1) {
                                mQuoteListView.setLoadingVisibility(true);
                            }
                        }
                    }
                }
            }
        } else {
            // Movement that keeps the first visible row at the active start is not treated as
            // scrolling, so updates keep redrawing immediately.
            if (mDataEntry.mActiveStart == startPos) {
                return;
            }
            mIsScrolling = true;
        }
    }

    /**
     * Registered only while hidden; any topic sets the flag.
     */
    @Override
    public void onMessage2(String topic) {
        //Marks the titles for reloading on the next show
        mIsQuoteTitleChanged = true;
    }

    /**
     * Calls onSubTitleChanged only when the stored preference differs from the value last read,
     * and updates that value first.
     */
    @Override
    public void onExit() {
        boolean _newSubTitleState = ((AppPreferences) AppObjectStore.get(
                DataTableType.AppPreference)).isShowSubtitle();

        if (mIsShowSubTitle != _newSubTitleState) {
            mIsShowSubTitle = _newSubTitleState;
            onSubTitleChanged();
        }
    }

    public String getCurrentStyleKey() {
        return mCurrentStyleKey;
    }

    /**
     * Does nothing for the current key. Otherwise it sets the view-mode flag that
     * onRowCountChanged and updateDataView consume, clears shown rows, detaches the adapter and
     * rebuilds the columns for the new style.
     */
    public void changeStyleKey(final String styleKey) {
        if (mCurrentStyleKey.equals(styleKey))
            return;

        // Set before the columns are rebuilt, so the next row-count callback runs
        // applyViewModeChange.
        mIsChangeViewMode = true;
        mCurrentStyleKey = styleKey;
        mCurrentModelMode = getModelMode();
        mTotalRowCount = -1;
        //Clear the rows so the list is redrawn with the new style
        mDataEntry.setRefedRowCount(0);

        // The row count is zeroed and the adapter notified before detaching, so no rows laid out
        // in the old style are drawn.
        mQuoteAdapter.notifyDataSetChanged();
        mQuoteListView.setAdapter(null);
        mQuoteListView.resetScrollPositions();
        initColumns();
    }

    /**
     * A null account shows the no-data view; otherwise loading is shown until data arrives.
     */
    protected void updateByTradeAccount(TradeAccount account) {
        if (account == null) {
            mQuoteListView.setNoDataViewVisibility(true);
            mQuoteListView.setLoadingVisibility(false);
        } else {
            mQuoteListView.setNoDataViewVisibility(false);
            mQuoteListView.setLoadingVisibility(true);
            logger.debug("Strategy, updateQuoteListViewByTradeAccount");
        }
    }

    /**
     * Must be set before the not-logged-in view is clicked, since its handler sends the command
     * through this host.
     */
    public void setModeHost(ModeHost host) {
        mModeHost = host;
    }
}
