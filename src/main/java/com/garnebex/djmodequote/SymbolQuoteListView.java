/*
 * Quote list view that shows a symbol group and can keep a chart presenter on each QuoteSymbolItem
 * row. The constructor makes a QuoteSymbolGroup the symbol source and gives it callbacks for
 * sort-field mapping and OddMode lookup. It also checks once whether the page's style "5" shows
 * field 30000, the chart column. Chart presenters are created only for rows inside the adapter's
 * active range, and their active flag follows show and hide, cache range changes, style changes
 * and layout changes. The chart callbacks find rows through SymbolQuoteAdapter.findSymbolIndexes
 * and pass data to each row's presenter.
 */
package com.garnebex.djmodequote;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.OddMode;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.PageTitle;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.chart.TradeChartPresenter;
import com.garnebex.djcoreview.view.quote.AbstractQuoteView;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteSubscriptionHandler;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolItem;
import com.garnebex.djcoreview.view.quote.column.SymbolListModel;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodequote.adapter.SymbolQuoteAdapter;

import java.util.ArrayList;
import java.util.List;

public class SymbolQuoteListView extends AbstractQuoteView implements TradeChartPresenter.ChartCallback {

    /**
     * The same instance is also stored in the inherited mSymbolIDList. This typed field reaches
     * the SL tick and category methods.
     */
    protected QuoteSymbolGroup mQuoteSymbolIDList;
    protected UIConfig mXUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
    /**
     * Computed once in the constructor by isChartSupported. createChart returns null while it is
     * false.
     */
    protected boolean mIsSupportSymbolChartView;

    public SymbolQuoteListView(Context context, QuoteListView listView, String pageId, String titleId, String styleKey, TitleTableManager titleConfig, FieldTableLoader fieldConfig, ModeHost host) {

        super(context, listView, pageId, titleId, styleKey, titleConfig, fieldConfig, host);

        mQuoteSymbolIDList = new QuoteSymbolGroup();
        mQuoteSymbolIDList.setQuoteSymbolIDListCallback(new QuoteSymbolGroup.QuoteSymbolIDListCallback() {

            // Returns the field's configured sort FID when it is non-zero and differs from the
            // given FID. Otherwise, including for unknown fields, it returns the given FID.
            // Example: field 101 with sort FID 205 sorts by 205, and with sort FID 0 it sorts by
            // 101.
            @Override
            public int getMappedFid(int sortingFID) {
                FieldDefinition item = mFieldConfig.getField(sortingFID);
                if (item != null) {
                    if (item.getSortFID() != 0 && item.getSortFID() != sortingFID) {
                        return item.getSortFID();
                    }
                    return sortingFID;
                }
                return sortingFID;
            }

            @Override
            public OddMode getPriceTickType(int fid) {
                return updateItem(fid);
            }
        });

        // The base class and this class share one symbol list instance.
        mSymbolIDList = mQuoteSymbolIDList;
        mQuoteSymbolIDList.setSymbolService(mModeHost.SymbolSvc());

        // Relies on mTitleConfig and mTitleId, which the super constructor receives.
        mIsSupportSymbolChartView = isChartSupported();
    }

    /**
     * Fields 30022 through 30027 map to OddMode.ODD and all others map to NORMAL. The same six
     * fields are selectable in isRowSelectable.
     */
    protected OddMode updateItem(int fid) {

        switch (fid) {
            case 30022:
            case 30023:
            case 30024:
            case 30025:
            case 30026:
            case 30027: {
                return OddMode.ODD;
            }
        }

        return OddMode.NORMAL;
    }

    public View applyPendingUpdates() {
        return mQuoteListView;
    }

    @Override
    public void load() {
        super.load();
        // Passes the chart support flag computed in the constructor to the adapter.
        mQuoteAdapter.setSupportSymbolChartView(mIsSupportSymbolChartView);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Turns SL tick referencing on and activates charts in the active range while visible;
        // onHide reverses both.
        mQuoteSymbolIDList.setSLTickRef(true);

        setChartsActive(true);
    }

    @Override
    public void onHide() {
        super.onHide();

        mQuoteSymbolIDList.setSLTickRef(false);

        setChartsActive(false);

    }

    @Override
    protected void initColumns() {

        // Style key "1" is drawn with style "5" when that style exists. Otherwise, and for every
        // other key, the current style is used.
        String sKey = mCurrentStyleKey;
        if (mCurrentStyleKey.equalsIgnoreCase("1")) {
            sKey = "5";
        }
        PageStyle style = mTitleConfig.findGroupOrNew(mTitleId).getStyle(sKey);
        if (style == null) {
            style = mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey);
        }

        mQuoteListView.setColumnData(mFieldConfig, AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString(), style, mEnableMultiLine);
    }

    @Override
    public void onSortChanged(int sortingFID, SortOptions.SortDirection direction) {
        // the chart column is not sortable
        if (sortingFID == 30000) {
            return;
        }
        super.onSortChanged(sortingFID, direction);
    }

    /**
     * Walks the inclusive range from mActiveStart to mActiveEnd; applyChartActive skips rows that
     * have no chart.
     */
    protected void setChartsActive(boolean active) {

        for (int i = mDataEntry.mActiveStart; i <= mDataEntry.mActiveEnd; i++) {
            applyChartActive(i, active);
        }
    }

    /**
     * index is a position in the filtered list. A null item or a missing chart does nothing.
     */
    private void applyChartActive(int index, boolean active) {

        QuoteSymbolItem item = mQuoteDataEntry.getFilteredItem(index);
        if (item != null) {
            TradeChartPresenter chart = item.getSymbolChartWrapper();
            if (chart != null) {
                chart.setActiveRef(active);
            }
        }
    }

    @Override
    protected void pauseCache() {
        super.pauseCache();
        setSymbolSource(mQuoteSymbolIDList.getConfig());
    }

    //ChartCallback
    public void onSymbolUpdate(Object response) {

        // response is expected to be a Pair2 whose first value is the request ID string. A null
        // response or an empty ID ends the call. When the ID matches the group's SL key, SL ticks
        // are reloaded and the category is reapplied before the charts are updated.
        Pair2 match = (Pair2) response;
        String requestID = "";
        if (match != null)
            requestID = (String) match.first;
        if (DjHelper.isNullOrEmpty(requestID))
            return;

        if (mQuoteSymbolIDList != null && mQuoteSymbolIDList.matchesSLKey(requestID)) {
            mQuoteSymbolIDList.loadSLTick();
            setSymbolSource(mQuoteSymbolIDList.getConfig());
        }
        // updateCharts uses the request ID as a symbol ID.
        updateCharts(requestID);
    }

    /**
     * Null keys are ignored.
     */
    protected void releaseSymbol(SymbolKey symbol) {
        if (symbol != null) {
            mModeHost.SymbolSvc().releaseSymbolKey(symbol);
        }
    }

    /**
     * Acts only in model mode 1. For each row of the symbol inside the active range, it creates a
     * chart if none exists or points the existing chart at a new symbol key. Index -1 and rows
     * outside the range are skipped, and a null item ends the whole loop.
     */
    protected void updateCharts(String symbolID) {

        if (mCurrentModelMode != 1) {
            return;
        }

        SymbolQuoteAdapter adapter = (SymbolQuoteAdapter) mQuoteDataEntry;

        List<Integer> indexes = adapter.findSymbolIndexes(symbolID);
        if (indexes == null) {
            return;
        }

        for (Integer index : indexes) {

            if (index == -1) {
                continue;
            }
            QuoteSymbolItem item = mQuoteDataEntry.getFilteredItem(index);
            if (item == null) {
                return;
            }

            if (index < mQuoteDataEntry.mActiveStart || index > mQuoteDataEntry.mActiveEnd) {
                continue;
            }

            TradeChartPresenter chart = item.getSymbolChartWrapper();
            if (chart == null) {
                // createChart can return null, which leaves the row without a chart.
                chart = createChart(symbolID);
                item.setSymbolChartWrapper(chart);
            } else {
                chart.updateSymbolKey(mModeHost.SymbolSvc().createSymbolKey(symbolID));
            }
        }
    }

    /**
     * Returns null when charts are not supported or no SymbolKey can be created. Otherwise it
     * returns a presenter that uses this view as its callback.
     */
    protected TradeChartPresenter createChart(String symbolID) {

        if (!mIsSupportSymbolChartView)
            return null;

        SymbolKey symbol = mModeHost.SymbolSvc().createSymbolKey(symbolID);
        if (symbol != null) {
            TradeChartPresenter chart = new TradeChartPresenter(symbol,
                    0,
                    SymbolQuoteListView.this,
                    mContext, mXUIConfig, true);
            return chart;
        }
        return null;
    }

    /**
     * True only if style "5" of the page contains a visible field 30000 in any of its segments.
     */
    private boolean isChartSupported() {
        PageTitle group = mTitleConfig.findGroupOrNew(mTitleId);
        if (group == null) {
            return false;
        }

        PageStyle list = group.getStyle("5");//用來檢查圖線是否有效
        if (list != null) {

            List<FieldItemList> items = list.getSegments();
            for (FieldItemList sub : items) {
                for (FieldItem item : sub) {
                    if (item.getFieldID() == 30000 && item.isVisible()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * response must be an ArrayList of tick IDs. Only when onSLTickUpdate reports a change, it
     * marks tick data updated, reactivates the subscription handler, resets the adapter, reloads
     * the symbol IDs and redraws the view.
     */
    public void onSymbolListChanged(Object response) {

        ArrayList<String> tickIDs = (ArrayList<String>) response;
        if (mQuoteSymbolIDList.onSLTickUpdate(tickIDs)) {//刪除或重新加入SL/ST資訊，並回傳是否有改變

            mQuoteSymbolIDList.markTickDataUpdated();

            ((QuoteSubscriptionHandler) mQuoteWrapper).onActivate();

            mQuoteDataEntry.reset();
            mQuoteDataEntry.setSymbolIdsWithSubtitle(mSymbolIDList.getSymbolIds(), false);
            updateDataView();
        }
    }

    /**
     * response is an ArrayList whose first element is the symbol ID. The whole list goes to each
     * matching row's chart along with that row's chart view. Unlike updateCharts, rows outside the
     * active range are not skipped.
     */
    public void onChartDataUpdate(Object response) {
        if (response == null) {
            return;
        }

        ArrayList<String> match = (ArrayList<String>) response;
        // The list must hold at least one element, or get(0) throws.
        String symbolID = match.get(0);

        SymbolQuoteAdapter adapter = (SymbolQuoteAdapter) mQuoteDataEntry;
        List<Integer> indexes = adapter.findSymbolIndexes(symbolID);
        if (indexes == null) {
            return;
        }

        for (Integer index : indexes) {

            if (index == -1) {
                continue;
            }

            QuoteSymbolItem item = mQuoteDataEntry.getFilteredItem(index);
            if (item == null) {
                return;
            }
            TradeChartPresenter chart = item.getSymbolChartWrapper();
            if (chart != null) {
                chart.handleSymbolMinTick(response, mQuoteAdapter.getChartView(index));
            }
        }
    }

    /**
     * response.toString() is used as the symbol ID. Each matching row's chart gets handleSunRise
     * with that row's chart view. Index -1 is skipped, and a null item ends the loop.
     */
    public void onChartRefresh(Object response) {
        if (response == null) {
            return;
        }

        String symbolID = response.toString();

        SymbolQuoteAdapter adapter = (SymbolQuoteAdapter) mQuoteDataEntry;
        List<Integer> indexes = adapter.findSymbolIndexes(symbolID);
        if (indexes == null) {//屏幕上無此商品
            return;
        }

        for (Integer index : indexes) {
            if (index == -1) {
                continue;
            }

            QuoteSymbolItem item = mQuoteDataEntry.getFilteredItem(index);
            if (item == null) {
                return;
            }

            TradeChartPresenter chart = item.getSymbolChartWrapper();
            if (chart != null) {
                chart.handleSunRise(mQuoteAdapter.getChartView(index));
            }

        }
    }

    /**
     * After the base update, the old range and then the new range set chart activity by their own
     * mode. A row in both ranges therefore ends with the new range's setting.
     */
    @Override
    protected void setCacheRanges(ModeRange oldRange, ModeRange newRange) {

        super.setCacheRanges(oldRange, newRange);

        applyRangeActive(oldRange);
        applyRangeActive(newRange);
    }

    private void applyRangeActive(ModeRange range) {

        // Only RefMode.ACTIVE activates the charts; any other mode deactivates the range's charts.
        boolean active = range.getMode() == ModelConfig.RefMode.ACTIVE;
        for (int i = range.getStart(); i <= range.getEnd(); i++) {
            applyChartActive(i, active);
        }
    }


    /**
     * Handles every row that shows the symbol. Index -1 is skipped, and a null item ends the loop.
     */
    @Override
    public void updateSymbolRow(String symbolID) {

        SymbolQuoteAdapter adapter = (SymbolQuoteAdapter) mQuoteDataEntry;

        List<Integer> indexes = adapter.findSymbolIndexes(symbolID);
        if (indexes == null) {
            return;
        }

        for (Integer index : indexes) {

            if (index == -1) {
                continue;
            }
            QuoteSymbolItem item = mQuoteDataEntry.getFilteredItem(index);
            if (item == null) {
                return;
            }

            // A row outside the active range is left without a new chart; the row itself is always
            // updated.
            if (index < mQuoteDataEntry.mActiveStart || index > mQuoteDataEntry.mActiveEnd) {
                // do not create any chart that is outside of active view range
            } else if (item.getSymbolChartWrapper() == null) {
                item.setSymbolChartWrapper(createChart(symbolID));
            }

            this.updateRow(index, symbolID);
        }
    }

    @Override
    public void changeGroup(GroupKey newGroup) {

        // The symbol group reloads before the base class switches to the new group.
        mQuoteSymbolIDList.reload();

        super.changeGroup(newGroup);
    }

    @Override
    public void changeStyleKey(String styleKey) {

        super.changeStyleKey(styleKey);

        // After the base change, charts in the active range are active only in model mode 1. The
        // adapter's odd quote mode is on only for style "21", compared ignoring case.
        setChartsActive(mCurrentModelMode == 1);

        setChartSupport("21".equalsIgnoreCase(styleKey));
    }

    @Override
    public QuoteBasePresenter createServiceAdapter() {
        // Casts mDataEntry to SymbolListModel, so the data entry must implement that type.
        return new QuoteSubscriptionHandler(mModeHost, (SymbolListModel) mDataEntry);
    }

    @Override
    public PagedRowSource createDataEntry() {
        // The adapter starts with the current style; onRowCountChanged refreshes that style later.
        PageStyle styleItem = mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey);

        SymbolQuoteAdapter adapter = new SymbolQuoteAdapter(styleItem);
        adapter.setSymbolService(mModeHost.SymbolSvc());

        return adapter;
    }

    /**
     * Sets the adapter's odd quote mode. Does nothing before the data entry exists.
     */
    public void setChartSupport(boolean isSupport) {

        if (mQuoteDataEntry != null) {
            SymbolQuoteAdapter adapter = (SymbolQuoteAdapter) mQuoteDataEntry;
            adapter.setOddQuoteMode(isSupport);
        }
    }


    public void setSymbolSource(DataCategory key) {
        mQuoteSymbolIDList.setGroupCategory(key);
    }


    @Override
    public void destroy() {
        // The symbol group's services are released before the base class tears down.
        mQuoteSymbolIDList.releaseServices();
        super.destroy();
    }

    @Override
    public void onRowCountChanged(int rowCount) {

        // Reapplies the current style to the adapter before the base class handles the new row
        // count.
        PageStyle item = mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey);
        SymbolQuoteAdapter adapter = (SymbolQuoteAdapter) mQuoteDataEntry;
        adapter.updateStyle(item);

        super.onRowCountChanged(rowCount);
    }

    @Override
    public boolean isReady() {
        // Always reports ready; no loading state is tracked.
        return true;
    }

    @Override
    protected void sortSymbols(int field, FieldValue order) {
        // Sidebar portfolio lists and SL groups are sorted inside the symbol group through
        // setField. All other lists use the base sort.
        if (mSymbolIDList.getConfig() == DataCategory.SidebarPortfolio || ((QuoteSymbolGroup) mSymbolIDList).isSLGroup(mQuoteGroup.getGroupID())) {
            mSymbolIDList.setField(field, order);
            return;
        }

        super.sortSymbols(field, order);
    }

    @Override
    public void onLayoutChanged(View v, View child, int position, int index) {
        SymbolQuoteAdapter adapter = (SymbolQuoteAdapter) mDataEntry;
        // Charts in the active range are active only while the adapter is in tick content mode.
        setChartsActive(adapter.isTickContentMode());

        super.onLayoutChanged(v, child, position, index);
    }

    @Override
    public void onTradingDateChanged() {
    }

    @Override
    protected boolean isRowSelectable(int focusFid) {
        // Only the listed focus FIDs are selectable; every other FID returns false.
        switch (focusFid) {
            case 827:
            case 832:
            case 837:
            case 842:
            case 851:
            case 852:
            case 30022:
            case 30023:
            case 30024:
            case 30025:
            case 30026:
            case 30027:
                return true;
        }

        return false;
    }

    public void refreshListAdapter() {
        // re-attach the adapter while keeping the current scroll position
        ListView listView = mQuoteListView.getListView();
        // With no child views there is no first row to measure, so nothing is re-attached.
        if (listView.getChildCount() == 0) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        // The top offset of the first visible row is restored after setAdapter, so the list keeps
        // its pixel position.
        int y = view.getTop();

        mQuoteListView.getListView().setAdapter(mQuoteAdapter);
        listView.setSelectionFromTop(firstVisiblePosition, y);
    }
}
