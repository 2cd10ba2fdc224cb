/*
 * Drives an option quote screen that lists strike-price rows for one expiry month of a group, with
 * a title strip showing the spot and future quotes. reloadGroupData loads the group's month list
 * and picks a default month. selectMonth then loads that month's options, and reloadMonthQuotes
 * fills the row source and scrolls to the at-the-money strike. Title symbols are subscribed and
 * unsubscribed through mTitleQuoteRefStatus, so each displayed ID is subscribed at most once. Each
 * list row carries two data items, so list positions are doubled when mapped to item indexes.
 */
package com.garnebex.djmodequote;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.trade.option.IOptionGroup;
import com.garnebex.djcore.data.trade.option.IOptionMonthData;
import com.garnebex.djcore.data.trade.option.FileMeta;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.column.OptionMonthSelector;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolItem;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.listview.TQuoteTitleView;
import com.garnebex.djcoreview.widget.listview.TQuoteView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

import java.util.HashMap;
import java.util.List;

public class TQuoteMonthController extends SymbolQuoteListView implements ActionSheet.OnItemClickListener {
    /**
     * Set when the month list could not be loaded; isChartSupported then clears it and retries
     * reloadGroupData.
     */
    protected boolean mHandleOptionLib = false;
    protected OptionMonthSelector mTQuoteList;
    protected TQuoteView mTQuoteView;
    protected List<FileMeta> mMonthInfoList;
    protected SymbolNode mGroupRowData;
    protected StrikePriceQuoteAdapter mTQuoteDataAdapter;
    protected MonthOptionAdapter mTQuoteDataEntry;
    /**
     * Set by reloadMonthQuotes while the sidebar is sliding, so that the at-the-money scroll is
     * deferred to the next updateDataView.
     */
    private boolean mScrollToExecurisePosition = false;
    /**
     * Per displayed title symbol ID: true while this controller holds a QuoteSvc subscription for
     * it, false or absent otherwise.
     */
    protected HashMap<String, Boolean> mTitleQuoteRefStatus = new HashMap<String, Boolean>();

    @Override
    protected int getColumnCount(int vTitleRows) {
        // Each list row holds two items, which is why syncScrollPosition and updateRow multiply
        // list positions by 2.
        return 2;
    }

    public TQuoteMonthController(Context c, QuoteListView quoteListView, String titleName, String titleStyleKey, String rowClickAction,
                                 TitleTableManager titleConfigMgr, FieldTableLoader fieldTableLoader, ModeHost modeHost) {
        super(c, quoteListView, titleName, titleStyleKey, rowClickAction, titleConfigMgr, fieldTableLoader, modeHost);
        mTQuoteList = new OptionMonthSelector(modeHost.SymbolSvc());
        // The list view passed in must be a TQuoteView, or this cast throws ClassCastException.
        mTQuoteView = (TQuoteView) quoteListView;
        mTQuoteView.setSelectMonthListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthSelector();

            }
        });
    }


    @Override
    public void initialize() {
        super.initialize();
        mTQuoteView.getTQuoteTitleView().setQuotePopupMenuController(mQuotePopupMenuController);
    }

    @Override
    public QuoteRowAdapter createAdapter()
    {
        mTQuoteDataAdapter = new StrikePriceQuoteAdapter(mContext, mCurrentStyleKey, mEnableFieldScroll, mEnableMultiLine, false);
        return mTQuoteDataAdapter;
    }

    @Override
    public PagedRowSource createDataEntry()
    {
        // findGroupOrNew is used so a style is resolved even when no group exists yet for
        // mTitleId.
        PageStyle titleConfig = mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey);
        mTQuoteDataEntry = new MonthOptionAdapter(titleConfig);
        return mTQuoteDataEntry;
    }

    @Override
    public View applyPendingUpdates() {
        return mTQuoteView;
    }


    public void isChartSupported() {
        // Retries only after a failed load in reloadGroupData; otherwise it does nothing.
        if (mHandleOptionLib) {
            mHandleOptionLib = false;
            reloadGroupData();
        }
    }

    @Override
    public void reloadGroupData() {
        // With no group node set through setGroupRowData, nothing is loaded.
        if (mGroupRowData != null) {

            IOptionGroup result = mTQuoteList.loadOptionInfo(mGroupRowData.getGroupInfo().getOptionKey(),
                    mGroupRowData.getGroupInfo().getGroupID());
            if (result != null) {
                mMonthInfoList = result.getOptionMonthInfoList();
            } else {
                mMonthInfoList = null;
            }

            // A null list marks a retry for isChartSupported; an empty list leaves the view
            // unchanged.
            if (mMonthInfoList == null) {
                mHandleOptionLib = true;
            } else if (mMonthInfoList.size() > 0) {
                int defaultMonthIndex = findDefaultMonthIndex();


                FileMeta monthInfo = mMonthInfoList.get(defaultMonthIndex);
                String monthStr = monthInfo.getMonthName() + monthInfo.getShortPeriodName();
                mTQuoteView.setWeekText(monthStr);
                mTQuoteView.setDayText(formatLastDay(monthInfo.getEndDate()));
                selectMonth(monthInfo.getMonthID());

                updateTitleSymbols();
            }
        }
    }

    /**
     * Returns 0 unless a better month is found. If the OPTION_QUOTE_DEFAULT_MONTH_WEEK parameter
     * is true, the first month whose ID contains "W" wins, and the group's default ID is ignored.
     * Otherwise the first ID equal to the group default, ignoring case, wins. For example, with
     * IDs [A1, W2, W3] and the flag on, the result is 1. With the flag off and a default of "w3",
     * the result is 2.
     */
    protected int findDefaultMonthIndex() {
        int defaultMonthIndex = 0;
        boolean isDefaultWeek = false;
        GroupInfo groupInfo = mGroupRowData.getGroupInfo();
        String defaultMonthId = null;
        if(groupInfo != null){
            defaultMonthId = groupInfo.getDefaultMonthID();
        }

        if (AppConfig.getBooleanParameter("OPTION_QUOTE_DEFAULT_MONTH_WEEK", false)){
            isDefaultWeek = true;
        }else if(DjHelper.isNullOrEmpty(defaultMonthId)){
            // Without the week flag or a default ID there is nothing to match, so the first month
            // is used.
            return defaultMonthIndex;
        }

        for(int i = 0; i< mMonthInfoList.size();i++){
            FileMeta monthInfo = mMonthInfoList.get(i);
            if(monthInfo == null)
                continue;
            if(isDefaultWeek){
                if(monthInfo.getMonthID() !=null && monthInfo.getMonthID().contains("W")){
                    defaultMonthIndex = i;
                    break;
                }
            }else if(defaultMonthId.equalsIgnoreCase(monthInfo.getMonthID())){
                defaultMonthIndex = i;
                break;
            }
        }
        return defaultMonthIndex;
    }

    @Override
    public void onShow() {
        super.onShow();

        // Resubscribes title quotes, resumes option refreshes and restarts the title loop; onHide
        // reverses each of these steps.
        setTitleQuoteRef(true);
        mTQuoteList.setOptionRefresh(true);

        this.mTQuoteView.getTQuoteTitleView().resumeLoop();
    }

    @Override
    public void onHide() {
        super.onHide();

        setTitleQuoteRef(false);
        mTQuoteList.setOptionRefresh(false);

        this.mTQuoteView.getTQuoteTitleView().stopLoop();
    }

    public void setTitleMode2(TQuoteTitleView.TitleMode aMode) {
        if (mTQuoteView != null)
            mTQuoteView.getTQuoteTitleView().setTitleMode(aMode);
    }

    public boolean hasQuoteInfo() {
        if (mTQuoteList != null) {
            IOptionMonthData data = mTQuoteList.getMonthOptionData();
            // Both the future and the spot ID must be non-empty for the title to have quote info.
            if (data != null && !DjHelper.isNullOrEmpty(data.getFutureID()) && !DjHelper.isNullOrEmpty(data.getSpotID()))
                return true;
        }

        return false;
    }

    protected void updateTitleSymbols() {
        // The old title IDs are unsubscribed before setSymbols replaces them; if this were
        // skipped, those subscriptions could no longer be found and released.
        setTitleQuoteRef(false);

        // Month data may not be loaded yet; the title symbols are then left as they were.
        IOptionMonthData monthOptionData = mTQuoteList.getMonthOptionData();
        if (monthOptionData == null) {
            // Resubscribes the IDs that were just released, leaving the title as it was.
            setTitleQuoteRef(true);
            return;
        }
        String futuresymbol = monthOptionData.getFutureID();
        String spotsymbol = monthOptionData.getSpotID();

        mTQuoteView.getTQuoteTitleView().setSymbols(spotsymbol, futuresymbol);

        setTitleQuoteRef(true);
    }

    /**
     * Subscribes or unsubscribes only on a change of state, using mTitleQuoteRefStatus, so
     * repeated calls with the same flag never send duplicate requests. Null or empty IDs are
     * skipped.
     */
    private void setTitleQuoteRef(boolean aShouldRef) {
        if (mTQuoteView == null)
            return;

        String[] symbolIDs = mTQuoteView.getTQuoteTitleView().getDisPlaySymbolIDs();
        if (symbolIDs == null)
            return;

        for (String symbolID : symbolIDs) {
            if (!DjHelper.isNullOrEmpty(symbolID)) {
                Boolean ref = mTitleQuoteRefStatus.get(symbolID);
                boolean refValue = (ref != null) ? ref : false;
                if (aShouldRef) {
                    if (!refValue) {
                        mTitleQuoteRefStatus.put(symbolID, true);
                        mModeHost.QuoteSvc().subscribe(symbolID);
                    }
                } else {
                    if (refValue) {
                        mTitleQuoteRefStatus.put(symbolID, false);
                        mModeHost.QuoteSvc().unsubscribe(symbolID);
                    }
                }
            }
        }
    }

    /**
     * Used on destroy; unlike setTitleQuoteRef(false), it does not filter empty IDs, and it relies
     * on Boolean.TRUE.equals to treat a missing entry as not subscribed.
     */
    private void unrefTitleQuotes() {

        if (mTQuoteView == null)
            return;

        String[] symbolIDs = mTQuoteView.getTQuoteTitleView().getDisPlaySymbolIDs();
        if (symbolIDs == null)
            return;
        // Only displayed IDs marked true in mTitleQuoteRefStatus are unsubscribed, and their
        // status is cleared.
        for (String symbolID : symbolIDs) {
            if (Boolean.TRUE.equals(mTitleQuoteRefStatus.get(symbolID))) {
                mTitleQuoteRefStatus.put(symbolID, false);
                mModeHost.QuoteSvc().unsubscribe(symbolID);
            }
        }
    }

    protected String formatLastDay(String aDateStr){
        String days = QuoteFormatUtil.getDaysFromDateString(aDateStr);
        // With no day count available, the day text is left blank instead of formatting an empty
        // value.
        if (DjHelper.isNullOrEmpty(days))
            return "";
        return String.format(mContext.getResources().getString(R.string.t_quote_view_last_day), days);
    }

    protected void selectMonth(String aMonthID) {
        // Must run before reloadMonthQuotes, which reads the option list that this call loads.
        mTQuoteList.loadMonthOption(mGroupRowData.getGroupInfo().getGroupID(), aMonthID);
        reloadMonthQuotes();
    }

    @Override
    public void setSidebarSliding(boolean aHighLight) {
        super.setSidebarSliding(aHighLight);
    }

    /**
     * 收到了更新選擇權週別商品報價
     */
    public void onQuoteInfoChanged(Object o) {
        IOptionMonthData data = (IOptionMonthData) o;
        // Updates for any other month are ignored, so a late reply for a previously selected month
        // cannot overwrite the current rows.
        if (mTQuoteList.isSameMonth(data)) {
            mTQuoteList.setMonthOptionData(data);
            // 收到的就是現在顯示的週別，直接通知更新畫面
            reloadMonthQuotes();
        }
    }

    /**
     * Takes the new at-the-money strike as a String. Null or empty input is ignored, and so is a
     * value equal to the current one, ignoring case.
     */
    public void onCurrentSymbolChanged(Object aUserData) {
        if (aUserData == null)
            return;

        String newExercisePrice = (String) aUserData;
        if (newExercisePrice.isEmpty())
            return;

        String oldExercisePrice = mTQuoteDataAdapter.getExercisePrice();

        if (!newExercisePrice.equalsIgnoreCase(oldExercisePrice)) {
            mTQuoteDataAdapter.setExercisePrice(newExercisePrice);
            mTQuoteDataAdapter.notifyDataSetChanged();
            // Auto-scrolls only when there was no strike before (empty or "-1"), so later strike
            // moves do not pull the list away from where the user scrolled.
            if (DjHelper.isNullOrEmpty(oldExercisePrice) || oldExercisePrice.equals("-1")) {
                scrollToSymbol(newExercisePrice);
            }
        }
    }

    protected void scrollToSymbol( final String symbolID) {
        int index = this.mTQuoteDataEntry.indexOfSymbol2(symbolID);
        // The scroll listener is detached during the programmatic scroll so that onScroll does not
        // react to it. It is reattached in a posted runnable, after the list has laid out at the
        // new position.
        this.mTQuoteView.getListView().setOnScrollListener(null);
        this.mTQuoteView.scrollToCenter(index);

        this.mTQuoteView.getListView().post(new Runnable() {
            @Override
            public void run() {
                if ((mTQuoteView == null) || (mQuoteListView == null)) {
                    return;
                }
                mTQuoteView.getListView().setOnScrollListener(TQuoteMonthController.this);

                syncScrollPosition();
                updateEdgeState(mTQuoteView.getListView());
            }
        });
    }

    /**
     * Maps the first visible list row to item indexes. For example, first row 5 with 9 initial
     * rows gives an active range starting at 10 with a length of 18.
     */
    protected void syncScrollPosition() {
        int cRows_C = this.mQuoteListView.getInitialRow();
        int first = this.mTQuoteView.getListView().getFirstVisiblePosition();
        setActiveRange(first * 2, cRows_C * 2);
        mLastVisibleFirstIndex = first;
    }

    @Override
    protected void updateDataView() {
        super.updateDataView();

        // Completes a scroll that reloadMonthQuotes deferred while the sidebar was sliding; the
        // flag is cleared so the scroll happens once.
        if (mScrollToExecurisePosition) {
            IOptionMonthData optionInfo = mTQuoteList.getMonthOptionData();
            scrollToSymbol((optionInfo != null) ? optionInfo.getATMExecurise() : "");
            mScrollToExecurisePosition = false;
        }
    }


    @Override
    public void updateSymbolRow(String selectedSymbolID) {

        if (mTQuoteView != null) {
            refreshTitleValue(selectedSymbolID);

            // Only a spot-symbol update refreshes the rows' value from field 219; the adapter is
            // redrawn only when updateHVValue reports a change.
            if (mTQuoteView.getTQuoteTitleView().isSpotSymbol(selectedSymbolID)) {
                QuoteTable quote = mModeHost.QuoteSvc().getQuoteTable(selectedSymbolID);
                if (quote != null) {
                    Field f = quote.getFieldById(219);
                    if (f != null) {
                        if (mTQuoteDataEntry.updateHVValue(f.value)) {
                            mTQuoteDataAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        super.updateSymbolRow(selectedSymbolID);

    }

    protected void refreshTitleValue(String titleID) {
        TQuoteTitleView titleView = this.mTQuoteView.getTQuoteTitleView();

        int index = titleView.indexOfSymbol(titleID);

        // Ignores symbols that are not shown in the title.
        if (index != -1) {
            titleView.bindQuote(index, mModeHost.QuoteSvc().getQuoteTable(titleID));
        }
    }

    protected void reloadMonthQuotes() {
        // When the month's options are not loaded yet, the no-data view is shown and the rows stay
        // as they were.
        if (this.mTQuoteList.isMonthOptionLoaded()) {
            mTQuoteDataEntry.setRowList(this.mTQuoteList.getOptionList());
            IOptionMonthData optionInfo = mTQuoteList.getMonthOptionData();
            String atmExercisePrice = (optionInfo != null) ? optionInfo.getATMExecurise() : "";
            mTQuoteDataAdapter.setExercisePrice(atmExercisePrice);
            updateDataView();
            // Scrolling while the sidebar slides is postponed; updateDataView performs it later.
            if (mIsSidebarSliding) {
                mScrollToExecurisePosition = true;
            } else {
                scrollToSymbol(atmExercisePrice);
            }
        } else {
            mQuoteListView.setNoDataViewVisibility(true);
        }
    }

    @Override
    protected void updateRow(int index, String symbolID) { // 從後台接收報價時
        mQuoteListView.setLoadingVisibility(false);

        // Only items inside the visible window are redrawn; all other items are just marked dirty.
        // For example, first visible row 5 with 9 initial rows gives startRow 10 and justify 20,
        // so only indexes 10 through 30 are refreshed.
        int first = mFirstVisibleItem;
        int rowCount = mQuoteListView.getInitialRow() + 1;
        int startRow = first * 2;
        int justify = rowCount * 2;
        QuoteSymbolItem info = mQuoteDataEntry.getFilteredItem(index);
        if (info == null)
            return;
        info.setQuoteDataTable(mModeHost.QuoteSvc().getQuoteTable(symbolID));
        info.setDirty(true);

        if ((index >= startRow) && (index <= startRow + justify)) {
            mQuoteAdapter.refreshRow(index);
        }
    }

    public void setGroupRowData(SymbolNode groupNode) {
        mGroupRowData = groupNode;
    }


    protected void showMonthSelector() {
        ActionSheet as = new ActionSheet(mContext).create();
        ActionSheet wfqs = as.setCancelable(false).setCancelOnTouchOutside(true).setTitle(
                mContext.getResources().getString(R.string.t_quote_view_select_month));
        if (mMonthInfoList != null) {
            for (int i = 0; i < mMonthInfoList.size(); i++) {
                // The item data i is the index in mMonthInfoList, which onItemClick2 receives back
                // as position.
                wfqs.addItem(mMonthInfoList.get(i).getMonthID(), ActionSheet.ItemColor.Normal, TQuoteMonthController.this, i);
            }
        }
        wfqs.show();
    }

    @Override
    public void onItemClick2(int id, int position) {
        if (mMonthInfoList == null)
            return;
        FileMeta monthInfo = mMonthInfoList.get(position);

        String monthID = monthInfo.getMonthID();
        if (DjHelper.isNullOrEmpty(monthID))
            return;

        // Picking the month already shown does nothing, which avoids a needless reset and reload.
        if (monthID.equalsIgnoreCase(mTQuoteList.getCurrentMonthID()))
            return;

        // Clears the old month's quotes before the new month loads. The title symbols are swapped
        // after selectMonth, because they come from the newly loaded month data.
        resetQuoteData();

        selectMonth(monthID);
        updateTitleSymbols();

        String monthStr = monthInfo.getMonthName() + monthInfo.getShortPeriodName();
        mTQuoteView.setWeekText(monthStr);
        mTQuoteView.setDayText(formatLastDay(monthInfo.getEndDate()));
    }

    @Override
    public void destroy() {
        // The option info is released and the title quotes are unsubscribed before super.destroy
        // tears down the base list.
        this.mTQuoteList.releaseOptionInfo();
        unrefTitleQuotes();

        this.mTQuoteView.getTQuoteTitleView().stopLoop();
        super.destroy();
    }


    @Override
    public void onLayoutChanged(View transformerView, View rootView, int id, int position) {
        // Field 999 of the row is expected to be a SymbolIdxDefField; its symbolID and the row's
        // code list go to the popup menu.
        QuoteRowModel rowModel = (QuoteRowModel) mQuoteDataEntry.getRow(id);
        if (rowModel == null)
            return;
        String groupName = mQuoteGroup.getGroupID();
        mSelectedSi = (SymbolIdxDefField) rowModel.getField(999);

        mQuotePopupMenuController.showPopup(rootView, null, groupName, mSelectedSi.symbolID, rowModel.getSymbolInfo(), mTQuoteDataEntry.buildCodeList(id));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The edge arrows are updated on every scroll, after the base class has handled the
        // scroll.
        updateEdgeState(view);
    }

    /**
     * 套用欄位編輯的結果
     */
    @Override
    public void applyColumnConfig(SegmentList selectedList) {
        // Saves the first visible row and its pixel offset from the top padding, because
        // setAdapter resets the scroll position. For example, a child top of -30 with padding 0
        // restores the row 30 pixels above the top.
        int position = mQuoteListView.getListView().getFirstVisiblePosition();
        View v = mQuoteListView.getListView().getChildAt(0);
        int offset = v == null ? 0 : v.getTop() - mQuoteListView.getListView().getPaddingTop();
        mQuoteListView.updateVisibleColumns(selectedList);
        mQuoteAdapter.setTitleColumnInfo(mQuoteListView.getTitleColumnInfo());
        mQuoteAdapter.setInfoColumnInfo(mQuoteListView.getInfoColumnInfo());
        mQuoteListView.setAdapter(mQuoteAdapter);
        mQuoteListView.getListView().setSelectionFromTop(position, offset);
    }

    // Tells the view whether the list is scrolled to its top or bottom edge
    protected void updateEdgeState(AbsListView view) {
        // An empty or unbound list reports neither edge, and the arrows are left untouched.
        if (view == null
                || view.getChildCount() == 0
                || view.getAdapter() == null)
            return;

        boolean topReached = false;
        boolean bottomReached = false;
        int topSpace = 0;
        int bottomSpace = 0;
        // Top and bottom are checked separately, so both edges can be reported at once.
        if (view.getFirstVisiblePosition() == 0) {
            // reach top
            topSpace = view.getChildAt(0).getTop();
            // The top is reached only when the first item is fully shown, meaning its top is not
            // above the list's top.
            topReached = (topSpace >= 0);
        }
        if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
            // reach bottom
            bottomSpace = view.getChildAt(view.getChildCount() - 1).getBottom();
            // The bottom is reached only when the last adapter item is visible and its bottom fits
            // within the list height.
            bottomReached = (bottomSpace <= view.getHeight());
        }
        mTQuoteView.setArrowVisibility(topReached, bottomReached);
    }

    public boolean onSymbolLongClick(String symbolID) {
        // Long clicks are not consumed here.
        return false;
    }
}
