/*
 * Shows a scrolling list of quotes for one symbol group and keeps only a window of rows active
 * while the rest are paused. initQuoteData sets the default window and wires the adapter.
 * changeGroup, onGroupChanged, onShow and checkSymbolListChanged lead to reloadGroupData, which
 * clears state and then calls pauseCache to push the group's symbol ids from mSymbolIDList into
 * mQuoteDataEntry, and updateDataView redraws the list. While the list scrolls, onScroll grows the
 * active window at its edges and onScrollStateChanged recentres it through
 * mQuoteWrapper.updateRange. Full refreshes are held back while the sidebar slides, and subtitle
 * changes are held back while the view is hidden.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.garnebex.djcore.base.callbacks.ExitCallbacks;
import com.garnebex.djcore.f.d.model.ModelConfig.RefMode;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.QuoteFilter;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolModes.Mode;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;
import com.garnebex.djcoreview.view.quote.column.QuoteDataAccess;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolItem;
import com.garnebex.djcoreview.view.quote.column.SymbolListModel;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoretrade.schema.SortOptions;

import java.util.List;

public abstract class AbstractQuoteView extends QuoteBaseView {

    /**
     * Initial value of mScrollRefPage.
     */
    private static final int DEFAULT_SCROLL_REF_PAGE = 3;
    private static final int DEFAULT_EXTRA_ACTIVE_PAGE = 1;
    /**
     * Static, so every instance shares it: the number of pages kept active past the first;
     * initQuoteData sizes the first window as initialRow * (mExtraActivePage + 1) - 1, so 10 rows
     * gives 0..19.
     */
    protected static int mExtraActivePage = 1;
    /**
     * Number of pages (dtRow items each) added when onScroll extends the window;
     * onScrollStateChanged also recentres only when the window is wider than this many pages.
     */
    protected static int mScrollRefPage = DEFAULT_SCROLL_REF_PAGE;
    /**
     * The same object as mDataEntry, cast in initialize; it holds the filtered rows and the
     * mActiveStart/mActiveEnd and cache indices that the scroll code moves.
     */
    protected SymbolListModel mQuoteDataEntry;
    protected SymbolIdxDefField mSelectedSi;
    /**
     * Passed unchanged to every popup-menu call in onLayoutChanged.
     */
    protected String mGroupSymbolIDs = null;
    protected PopupView mPopWindow;
    /**
     * Source of the group's symbol ids, rows and sort state; getSymbolIDs returns null while it is
     * unset.
     */
    protected QuoteDataAccess mSymbolIDList;
    protected QuoteMenuController mQuotePopupMenuController;
    protected boolean mIsGroupItemDirty; // 判斷Group是否有更動
    /**
     * The list position and visible count from the last onScroll that moved the window; they count
     * list rows, so they are multiplied by getColumnCount to get item indices.
     */
    protected int mFirstVisibleItem;
    protected int mVisibleItemCount;
    /**
     * Set by changeStyleKey; onRowCountChanged uses it to pause or activate the rows between the
     * old and new window ends.
     */
    protected int mLastActiveEnd; // 記錄上次位置最後冰凍的index
    /**
     * First visible row when scrolling last went idle; onScroll compares against it to tell scroll
     * direction.
     */
    protected int mLastVisibleFirstIndex;
    protected boolean mIsSidebarSliding;
    protected ModeHost mModeHost;
    /**
     * Set when updateDataView is skipped during a slide, so that setSidebarSliding(false) runs the
     * refresh once.
     */
    private boolean mRequestListViewWhenSidebarOpen;
    private boolean mEnableSubtitleFunction;
    /**
     * Set by reloadGroupData so the next refreshAdapter reattaches the adapter instead of only
     * notifying; cleared after one use.
     */
    private boolean mRestListViewToTop;
    /**
     * Records a subtitle change made while hidden, so that onShow applies it.
     */
    private boolean mSubtitleChangeInPauseState;

    /**
     * modeHost is only stored here; initialize passes it to the data entry and the menu
     * controller, so it must be set by then.
     */
    public AbstractQuoteView(Context context, QuoteListView quoteListView,
                             String groupKey, String itemKey, String rowMode,
                             TitleTableManager titleTableManager, FieldTableLoader fieldTableLoader, ModeHost modeHost) {
        super(context, quoteListView, groupKey, itemKey, rowMode, titleTableManager, fieldTableLoader);
        mModeHost = modeHost;

    }

    @Override
    public SymbolInfoListener createQuoteListener() {
        return null;
    }

    /**
     * super.initialize must leave mDataEntry as a SymbolListModel, or the cast throws; field
     * scrolling is turned on and selection highlight is turned off.
     */
    @Override
    public void initialize() {
        super.initialize();
        mEnableFieldScroll = true;
        mEnableSelectSymbolHighlight = false;

        mQuoteDataEntry = (SymbolListModel) mDataEntry;
        mQuoteDataEntry.initServices(mModeHost);
        mQuotePopupMenuController = new QuoteMenuController(mContext, mModeHost);

    }

    public void setSubtitleFunctionEnabled(boolean isEnable) {
        mEnableSubtitleFunction = isEnable;
    }

    public QuoteDataAccess getSymbolIDList() {
        return mSymbolIDList;
    }

    /**
     * The model mode is parsed from the current style key, as it is in createAdapter and the
     * scroll code.
     */
    @Override
    public int getModelMode() {
        return QuoteUtils.parseMarketType(mCurrentStyleKey);
    }

    @Override
    public void requestQuote() {
        if (mQuoteGroup != null && mSymbolIDList != null) {
            mSymbolIDList.setShowSubtitle(mIsShowSubTitle);
            pauseCache();
        }
    }


    @Override
    public QuoteRowAdapter createAdapter() {

        TradeChartAdapter adapter = new TradeChartAdapter(mContext, mCurrentStyleKey,
                mEnableFieldScroll, mEnableMultiLine, mEnableSelectSymbolHighlight);
        adapter.setShowSymbolStatus(((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).isShowSymbolStatus());

        return adapter;

    }

    /**
     * Once sliding stops, queued row refreshes run first, then the one deferred full refresh if
     * one was asked for.
     */
    public void setSidebarSliding(boolean sidebarSliding) {
        mIsSidebarSliding = sidebarSliding;

        if (!mIsSidebarSliding) {
            applyPendingUpdates();
            if (mRequestListViewWhenSidebarOpen) {
                updateDataView();
                mRequestListViewWhenSidebarOpen = false;
            }
        }
    }

    @Override
    protected void onSubTitleChanged() {
        if (!mEnableSubtitleFunction) {
            return;
        }

        if (mIsVisible) {
            applySubtitleState();
        } else {
            mSubtitleChangeInPauseState = true;
        }
    }

    /**
     * Deactivates the wrapper and restores the default active and cache windows, then sets the
     * adapter again so the list starts from the top. Model modes 2 and 7 never show subtitles
     * here, the same rule used in pauseCache and onRowCountChanged.
     */
    private void applySubtitleState() {
        mQuoteWrapper.setActive(false);
        mQuoteDataEntry.mActiveStart = mDefaultActive.getStart();
        mQuoteDataEntry.mActiveEnd = mDefaultActive.getEnd();
        mQuoteDataEntry.mCacheStart = mDefaultCache.getStart();
        mQuoteDataEntry.mCacheEnd = mDefaultCache.getEnd();
        mQuoteListView.setAdapter(mQuoteAdapter);
        mSymbolIDList.refresh();
        mQuoteListView.resetSortState();
        mSymbolIDList.setShowSubtitle(mIsShowSubTitle);
        if (mCurrentModelMode != 2 && mCurrentModelMode != 7) {
            mQuoteDataEntry.rebuildFilteredList(mIsShowSubTitle);
        } else {
            mQuoteDataEntry.rebuildFilteredList(false);
        }
        updateDataView();
    }

    @Override
    public void onShow() {
        super.onShow();
        if (mSubtitleChangeInPauseState) {
            mSubtitleChangeInPauseState = false;
            applySubtitleState();
        }
        // A group change that arrived while hidden (see onGroupChanged) is reloaded now that the
        // view shows; one made while the mode was unregistered (an edit page over it) is found by
        // comparing the rows.
        if (mIsGroupItemDirty) {
            reloadGroupData();
        } else {
            checkSymbolListChanged();
        }

        // Cleared after either path, so one group change causes one reload.
        mIsGroupItemDirty = false;
    }

    @Override
    public void destroy() {
        super.destroy();
        mSymbolIDList = null;
        mQuoteDataEntry = null;
        mModeHost = null;
        mQuotePopupMenuController.release();
    }

    /**
     * Returns null until a symbol list exists.
     */
    public List<String> getSymbolIDs() {
        if (mSymbolIDList == null) {
            return null;
        }
        return mSymbolIDList.getSymbolIds();
    }

    /**
     * Does nothing unless canDelete accepts the filter. If canEdit accepts it too, the windows
     * reset and the rows are refiltered to the list's ids; otherwise only the sort header is
     * synced with the list's sort state.
     */
    public void updateSymbols(QuoteFilter quoteFilter) {
        if (!mSymbolIDList.canDelete(quoteFilter)) {
            return;
        }

        dismissSortDialog();

        boolean resetData = mSymbolIDList.canEdit(quoteFilter);
        mQuoteListView.setLoadingVisibility(false);

        if (resetData) {
            mQuoteDataEntry.mActiveStart = mDefaultActive.getStart();
            mQuoteDataEntry.mActiveEnd = mDefaultActive.getEnd();
            mQuoteDataEntry.mCacheStart = mDefaultCache.getStart();
            mQuoteDataEntry.mCacheEnd = mDefaultCache.getEnd();
            mQuoteListView.setAdapter(mQuoteAdapter);
            mQuoteDataEntry.filterBySymbols(mSymbolIDList.getSymbolIds());
            updateDataView();
        } else {
            FieldDefinition fieldDefinition = mFieldConfig.getField(mCurrentSortFid);
            int sortType = mSymbolIDList.getSortType();
            // default sort share fid
            if (fieldDefinition != null) {
                if (fieldDefinition.getSortFID() == sortType) {
                    sortType = mCurrentSortFid;
                }
            }
            mQuoteListView.setSortState(sortType, fromSortOrder(mSymbolIDList.getSortField()));
        }
    }

    public void refreshListView() {
        updateDataView();
    }

    @Override
    protected void updateDataView() {
        if (mIsSidebarSliding) {
            mRequestListViewWhenSidebarOpen = true;
            return;
        }

        mQuoteListView.setLoadingVisibility(false);
        refreshAdapter();
        mQuoteWrapper.refreshActiveRange();
        if (mQuoteDataEntry.getRefedRowCount() == 0) {
            mQuoteListView.setNoDataViewVisibility(true);
        } else {
            mQuoteListView.setNoDataViewVisibility(false);
        }
    }

    /**
     * The row count is copied before the adapter is touched so that updateDataView's empty check
     * sees the current count. setAdapter is used when no adapter is attached yet or a reset to the
     * top is pending; otherwise a notify keeps the scroll position.
     */
    protected void refreshAdapter() {
        mQuoteDataEntry.setRefedRowCount(mQuoteDataEntry.getCount());

        if (mQuoteListView.getListView().getAdapter() == null || mRestListViewToTop) {
            mQuoteListView.setAdapter(mQuoteAdapter);
            mRestListViewToTop = false;
        } else {
            mQuoteAdapter.notifyDataSetChanged();
        }

        mQuoteListView.getListView().invalidate();
    }

    /**
     * A symbol that is not in the filtered list (index -1) is ignored.
     */
    public void updateSymbolRow(final String symbolId) {
        int index = mQuoteDataEntry.indexOfSymbol(symbolId);
        if (index == -1) {
            return;
        }

        updateRow(index, symbolId);
    }

    /**
     * Attaches the latest quote table from the quote service and marks the row dirty; the row is
     * redrawn now only if isRowVisible says so, otherwise it stays marked dirty.
     */
    protected void updateRow(int index, String symbolId) {
        mQuoteListView.setLoadingVisibility(false);
        QuoteSymbolItem item = mQuoteDataEntry.getFilteredItem(index);
        item.setQuoteDataTable(mModeHost.QuoteSvc().getQuoteTable(symbolId));
        item.setDirty(true);
        if (isRowVisible(index)) {
            updateItem(index);
        }
    }

    protected boolean isRowSelectable(int index) {

        return false;
    }

    /**
     * Scales both bounds by the column count. For example first 5, initialRow 10 and 2 columns
     * give first 10 and last 22, so items 10..32 count as visible.
     */
    protected boolean isRowVisible(int index) {
        int first = mFirstVisibleItem;
        int last = mQuoteListView.getInitialRow() + 1;
        int columns = getColumnCount(QuoteUtils.parseMarketType(mCurrentStyleKey));
        if (columns > 1) {
            first *= columns;
            last *= columns;
        }

        return index >= first && index <= first + last;
    }

    /**
     * Returns true only when it reloads right away. Another group's change returns false, and a
     * hidden view marks itself dirty so onShow reloads it.
     */
    public boolean onGroupChanged(String groupName) {
        if (mQuoteGroup == null) {
            return false;
        }

        if (!groupName.equals(mQuoteGroup.getGroupID())) {
            return false;
        }

        if (!mIsVisible) {
            mIsGroupItemDirty = true;
            return false;
        }

        reloadGroupData();
        return true;
    }


    /**
     * Builds a fresh QuoteSymbolGroup on the symbol service, fetches the group's rows and compares
     * them in order with the loaded rows; any difference reloads. Returns false when rows are not
     * loaded or there is no group.
     */
    public boolean checkSymbolListChanged() {
        if (mSymbolIDList.isLoaded() && mQuoteGroup != null) {
            List<Pair2<String, String>> entryRows = mSymbolIDList.getRows();
            QuoteSymbolGroup group = new QuoteSymbolGroup();
            group.setSymbolService(mModeHost.SymbolSvc());
            group.getRowsFor(null, mQuoteGroup.getGroupID());
            List<Pair2<String, String>> latestRows = group.getRows();
            boolean changed = entryRows.size() != latestRows.size() || !entryRows.equals(latestRows);
            if (changed) {
                reloadGroupData();
                return true;
            }
        }
        return false;
    }

    /**
     * evtBody must be a Pair2 of a flag and a group id; only this group's event with the flag
     * false refreshes the list.
     */
    public void onQuoteEvent(Object evtBody) {
        Pair2<Boolean, String> param = (Pair2<Boolean, String>) evtBody;
        if (mQuoteGroup == null) {
            return;
        }
        if (param.second.equals(mQuoteGroup.getGroupID())) {
            if (!param.first) {
                updateDataView();
            }
        }
    }

    /**
     * The reset flag is set before flushing so that the refreshAdapter reached through pauseCache
     * sets the adapter again.
     */
    protected void reloadGroupData() {

        // 更换group后要重新加载数据
        mRestListViewToTop = true;
        flushPendingUpdates();
        pauseCache();

    }

    public void restoreQuote() {
        mQuoteAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before the adapter exists, and notifies only when the flag actually changes.
     */
    public void setAdapterFlag(boolean isShow) {
        if (mQuoteAdapter == null) {
            return;
        }

        if (mQuoteAdapter.isShowSymbolStatus() != isShow) {
            mQuoteAdapter.setShowSymbolStatus(isShow);
            mQuoteAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void changeGroup(GroupKey groupKey) {
        if (!mIsInitQuoteData) {
            mQuoteGroup = new GroupKey(groupKey.getGroupType(), groupKey.getGroupID());
        }
        super.changeGroup(groupKey);
    }

    @Override
    public void resetQuoteData() {

        mQuoteListView.getListView().setAdapter(null);
        mBaseQuoteServiceAdapter.onDeactivate();
        mQuoteDataEntry.reset();
        super.resetQuoteData();
        mQuoteListView.setAdapter(mQuoteAdapter);
        mFirstVisibleItem = 0;
        mVisibleItemCount = 0;
        mSymbolIDList.reload();
        mLastVisibleFirstIndex = 0;

    }

    /**
     * The service is always deactivated and the model reset. The rest runs only after
     * initQuoteData: it clears visual and pending state, sets the total to -1, shows loading until
     * rows arrive and restores the default windows.
     */
    protected void flushPendingUpdates() {
        mBaseQuoteServiceAdapter.onDeactivate();
        mQuoteDataEntry.reset();
        if (!mIsInitQuoteData) {
            return;
        }

        mQuoteListView.setNoDataViewVisibility(false);
        mQuoteWrapper.clearState();
        mQuoteListView.resetScrollPositions();
        mTotalRowCount = -1;
        mUpdateDataSet.clear();
        mQuoteListView.setLoadingVisibility(true);
        mDataEntry.mActiveStart = mDefaultActive.getStart();
        mDataEntry.mActiveEnd = mDefaultActive.getEnd();
        mDataEntry.mCacheStart = mDefaultCache.getStart();
        mDataEntry.mCacheEnd = mDefaultCache.getEnd();
        // Rebuilt with the same bounds but in ACTIVE mode, while initQuoteData creates it as
        // PAUSE.
        mDefaultCache = new ModeRange(mDefaultCache.getStart(), mDefaultCache.getEnd(), RefMode.ACTIVE);
        // 要清除sortChanged flag
        mQuoteListView.resetSortState();

        mFirstVisibleItem = 0;
        mVisibleItemCount = 0;
        mSymbolIDList.reload();
        mLastVisibleFirstIndex = 0;
    }

    /**
     * Needs mQuoteGroup to be set. Asks the list for the group's rows; if they are loaded, the ids
     * go into the model. Only the non-subtitle path refreshes the list, and rows that are not yet
     * loaded only refresh the adapter, so loading stays visible.
     */
    protected void pauseCache() {
        mSymbolIDList.getRowsFor(null, mQuoteGroup.getGroupID());
        if (mSymbolIDList.isLoaded()) {
            if (mSymbolIDList.isShowingSubtitle()) {
                mQuoteDataEntry.setSymbolIds(mSymbolIDList.getSymbolIds());
            } else {
                boolean showSubTitle = mIsShowSubTitle;
                if (mCurrentModelMode == 2 || mCurrentModelMode == 7) {
                    showSubTitle = false;
                }

                mQuoteDataEntry.setSymbolIdsWithSubtitle(mSymbolIDList.getSymbolIds(), showSubTitle);
                updateDataView();
            }
        } else {
            refreshAdapter();
        }
    }

    // 只针对商品更新
    private void updateItem(int index) {
        mQuoteAdapter.refreshRow(index);
    }


    /**
     * Items per list row, derived from the row style; used to turn list positions into item
     * indices.
     */
    protected int getColumnCount(int rowStyle) {
        return QuoteUtils.toOrderSide(rowStyle);
    }

    @Override
    public void onRowCountChanged(int count) {
        mLastVisibleFirstIndex = 0;
        if (mIsChangeViewMode && mIsInitQuoteView) {
            mIsChangeViewMode = false;
            if (mCurrentModelMode != 2 && mCurrentModelMode != 7) {
                mQuoteDataEntry.applySubtitleFilter(mIsShowSubTitle);
            } else {
                mQuoteDataEntry.applySubtitleFilter(false);
            }

            super.onRowCountChanged(count);
            mCacheSize = mQuoteListView.getInitialRow() * 4 - 1;

            mDefaultActive = new ModeRange(0, mCacheSize, RefMode.ACTIVE);
            mQuoteDataEntry.mActiveStart = mDefaultActive.getStart();
            mQuoteDataEntry.mActiveEnd = mDefaultActive.getEnd();

            if (mLastActiveEnd != 0) {

                if (mLastActiveEnd > mQuoteDataEntry.mActiveEnd) {
                    mQuoteWrapper.updateRange(new ModeRange(mQuoteDataEntry.mActiveEnd + 1, mLastActiveEnd, RefMode.PAUSE), null);
                } else {
                    mQuoteWrapper.updateRange(new ModeRange(mLastActiveEnd + 1, mQuoteDataEntry.mActiveEnd, RefMode.ACTIVE), null);
                }
            }

            updateDataView();

        } else {
            super.onRowCountChanged(count);
        }
    }

    @Override
    protected void initQuoteData() {
        mIsShowSubTitle = ((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).isShowSubtitle();
        // fill one page + extra page
        mCacheSize = mQuoteListView.getInitialRow() * (mExtraActivePage + 1) - 1;
        mDataEntry.mActiveEnd = mCacheSize;

        mDefaultActive = new ModeRange(0, mDataEntry.mActiveEnd, RefMode.ACTIVE);
        mDefaultCache = new ModeRange(0, 0, RefMode.PAUSE);

        mQuoteAdapter.setDataEntry(mDataEntry);
        // row mode
        mQuoteAdapter.setRowMode(QuoteUtils.parseMarketType(mCurrentStyleKey));

        mQuoteAdapter.setContentScrollListener((QuoteHorizontalScrollView.ScrollListener) mQuoteListView.getColumnScrollListener());
        mQuoteAdapter.setTitleColumnInfo(mQuoteListView.getTitleColumnInfo());
        mQuoteAdapter.setInfoColumnInfo(mQuoteListView.getInfoColumnInfo());

        mQuoteListView.setAdapter(mQuoteAdapter);
        mQuoteAdapter.notifyDataSetChanged();
        mIsInitQuoteData = true;
        ExitCallbacks.addListener(this);
        if (mQuotelistviewControllerListener != null) {
            mQuotelistviewControllerListener.onInitFinished();
        }
    }

    /**
     * Only asks the list to sort the group by its second and third segments; the sorted rows are
     * not applied here.
     */
    protected void sortSymbols(int sortFid, FieldValue sortType) {
        mSymbolIDList.addItem(mQuoteGroup.getSecondSegment(), mQuoteGroup.getThirdSegment(), sortFid, sortType);
    }

    /**
     * Syncs the header with the list's current sort field and order.
     */
    protected void refreshSortedList() {
        mQuoteListView.setSortState(mSymbolIDList.getSortType(), fromSortOrder(mSymbolIDList.getSortField()));
    }

    @Override
    protected void pauseService() {
        mSymbolIDList.clear();
        refreshSortedList();
        setListLoading(false);
    }

    @Override
    public void onSortChanged(int sortFid, SortOptions.SortDirection sortType) {

        if (mQuoteDataEntry.getRefedRowCount() == 0) {
            return;
        }

        if (mSymbolIDList.isShowingSubtitle()) {
            return;
        }

        super.onSortChanged(sortFid, sortType);
        mCurrentSortFid = sortFid;
        mQuoteListView.setSortState(sortFid, sortType);
        mQuoteWrapper.setActive(false);

        if (sortType == SortOptions.SortDirection.Normal) {

            mQuoteDataEntry.mActiveStart = mDefaultActive.getStart();
            mQuoteDataEntry.mActiveEnd = mDefaultActive.getEnd();
            mQuoteListView.setAdapter(mQuoteAdapter);
            mSymbolIDList.refresh();
            mQuoteDataEntry.rebuildFilteredList(mIsShowSubTitle);
            updateDataView();
            dismissSortDialog();

        } else {
            FieldValue order = toSortOrder(sortType);
            if (!mUsePopSortDialog) {
                mQuoteListView.setLoadingVisibility(true);
            }
            sortSymbols(mCurrentSortFid, order);
        }
    }

    /**
     * Asc and Desc map to Ascending and Descending, and anything else to None; fromSortOrder is
     * the inverse, mapping unknown values to Normal.
     */
    protected FieldValue toSortOrder(SortOptions.SortDirection sortType) {
        switch (sortType) {
            case Asc:
                return FieldValue.Ascending;
            case Desc:
                return FieldValue.Descending;
            default:
                return FieldValue.None;
        }
    }

    private SortOptions.SortDirection fromSortOrder(FieldValue value) {
        switch (value) {
            case Descending:
                return SortOptions.SortDirection.Desc;
            case Ascending:
                return SortOptions.SortDirection.Asc;
            default:
                return SortOptions.SortDirection.Normal;
        }
    }

    @Override
    public void changeStyleKey(String subStyle) {
        mLastActiveEnd = mQuoteDataEntry.mActiveEnd;
        super.changeStyleKey(subStyle);
    }


    @Override
    public void onLayoutChanged(View s, View v, int index, int columnIndex) {
        super.onLayoutChanged(s, v, index, columnIndex);
        QuoteRowModel rowModel = (QuoteRowModel) mQuoteDataEntry.getRow(index);
        if (rowModel == null) {
            return;
        }

        mSelectedSi = (SymbolIdxDefField) rowModel.getField(999);
        Field siname = rowModel.getField(2);
        String name = "";
        if (siname != null) {
            name = siname.value;
        }

        TextField symbolidf = (TextField) rowModel.getField(1);
        String symbolid = "";
        if (symbolidf != null) {
            symbolid = symbolidf.value;
        }

        DataCategory dataCategory = null;
        String groupId = "";
        if (mSymbolIDList != null) {
            if (mQuoteGroup != null) {
                dataCategory = mSymbolIDList.getConfig();
                groupId = mQuoteGroup.getGroupID();
            }
        }

        if (columnIndex == 2 || columnIndex == 1 || columnIndex == 999) {
            mQuotePopupMenuController.showPopup(v, dataCategory, groupId, mSelectedSi.symbolID, rowModel.getSymbolInfo(), mGroupSymbolIDs);

        } else if (columnIndex != 99999) {

            mQuotePopupMenuController.openSymbolPage(Mode.SymbolSummary, mSelectedSi.symbolID, rowModel.getSymbolInfo(), dataCategory, groupId, true, mGroupSymbolIDs, "", null);

        }

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mVisibleItemCount == 0 && visibleItemCount != 0) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            return;
        }

        if (mFirstVisibleItem != firstVisibleItem) {

            int diff = mLastVisibleFirstIndex - firstVisibleItem;
            int row = mQuoteListView.getInitialRow();
            int rowStyle = QuoteUtils.parseMarketType(mCurrentStyleKey);

            int columCount = getColumnCount(rowStyle);

            int dtRow = row * columCount;
            int firstItem = firstVisibleItem * columCount;

            int preRow = Math.max(1, mExtraActivePage - 1);
            // Scrolling up near a nonzero start extends backwards: with start 40, firstItem 50 and
            // dtRow 10, the new start is max(0, 40-30) = 10 and 10..39 becomes active.
            if (diff > 0) {
                if (firstItem <= mQuoteDataEntry.mActiveStart + (preRow * dtRow) && mQuoteDataEntry.mActiveStart != 0) {
                    int start = Math.max(0, mQuoteDataEntry.mActiveStart - (dtRow * mScrollRefPage));
                    int end = Math.max(0, mQuoteDataEntry.mActiveStart - 1);
                    mQuoteDataEntry.mActiveStart = start;
                    mQuoteWrapper.updateRange(new ModeRange(start, end, RefMode.ACTIVE), null);
                }

            } else {
                if (firstItem >= mQuoteDataEntry.mActiveEnd - (preRow * dtRow)) {

                    int start = Math.min(mQuoteDataEntry.getCount() - 1, mQuoteDataEntry.mActiveEnd + 1);
                    // Nothing is added once the window already reaches the last item.
                    if (mQuoteDataEntry.mActiveEnd != mQuoteDataEntry.getCount() - 1) {
                        int end = Math.min(mQuoteDataEntry.getCount() - 1, start + (dtRow * mScrollRefPage));
                        mQuoteDataEntry.mActiveEnd = end;
                        mQuoteWrapper.updateRange(new ModeRange(start, end, RefMode.ACTIVE), null);
                    }

                }
            }

            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int rowStyle = QuoteUtils.parseMarketType(mCurrentStyleKey);

        int firstItem = mFirstVisibleItem * getColumnCount(rowStyle);
        if (scrollState == 0) {
            mLastVisibleFirstIndex = mFirstVisibleItem;
            if (mQuoteDataEntry.getRefedRowCount() == 0 || mVisibleItemCount == 0) {
                return;
            }

            int row = mQuoteListView.getInitialRow();
            int dtRow = row * getColumnCount(rowStyle);
            int rowCount = mQuoteDataEntry.mActiveEnd - mQuoteDataEntry.mActiveStart;

            if (rowCount <= mScrollRefPage * dtRow) {
                return;
            }
            setActiveRange(firstItem, dtRow);
        }
    }

    /**
     * Recentres the active window on firstItem. It keeps mExtraActivePage pages before it, so the
     * window spans (mExtraActivePage + 1) pages from its start. Example with mExtraActivePage 1,
     * dtRow 10, firstItem 50 and 100 rows: start 40, end 60. If the old window was 0..29, rows
     * 0..39 are paused and rows 40..60 become active.
     */
    protected void setActiveRange(int firstItem, int dtRow) {
        int old_start = mQuoteDataEntry.mActiveStart;
        int old_end = mQuoteDataEntry.mActiveEnd;

        int start = Math.max(0, firstItem - (mExtraActivePage * dtRow));
        int end = start + (mExtraActivePage + 1) * dtRow;
        end = Math.min(mQuoteDataEntry.getCount() - 1, end);

        mQuoteDataEntry.mActiveStart = start;
        mQuoteDataEntry.mActiveEnd = end;
        ModeRange newActive;
        ModeRange newCache;
        // When start equals old_start this paused range is old_start..old_start-1, which is empty;
        // the same holds on the trailing side when end equals old_end.
        if (old_start <= start) {
            newActive = new ModeRange(old_start, start - 1, RefMode.PAUSE);
        } else {
            newActive = new ModeRange(start, Math.min(old_start - 1, end), RefMode.ACTIVE);
        }

        if (old_end >= end) {
            newCache = new ModeRange(end + 1, old_end, RefMode.PAUSE);
        } else {
            newCache = new ModeRange(Math.max(old_end + 1, start), end, RefMode.ACTIVE);
        }

        setCacheRanges(newActive, newCache);
    }

    /**
     * Sends both the leading and the trailing changes in one updateRange call.
     */
    protected void setCacheRanges(ModeRange activeRange, ModeRange cacheRange) {
        mQuoteWrapper.updateRange(activeRange, cacheRange);
    }


    /**
     * Runs only when the sidebar stops sliding; each queued index is redrawn, and the set is
     * cleared so each update applies once.
     */
    private void applyPendingUpdates() {
        if (mUpdateDataSet.size() == 0) {
            return;
        }

        int rowcount = mQuoteDataEntry.getCount();
        for (int index : mUpdateDataSet) {
            mQuoteAdapter.refreshRow(index);
            if (index >= rowcount) {
                continue;
            }
            QuoteSymbolItem refreshItem = mQuoteDataEntry.getFilteredItem(index);
            if (refreshItem == null) {
                continue;
            }


            refreshItem.getSymbolID();

        }

        mUpdateDataSet.clear();
    }

    /**
     * 設定listView是否要顯示loading
     */
    public void setListLoading(boolean visible) {
        mQuoteListView.setLoadingVisibility(visible);
    }

    /**
     * Stored for the popup-menu calls in onLayoutChanged.
     */
    public void setGroupSymbolIDs(String ids) {
        mGroupSymbolIDs = ids;
    }


}
