/*
 * Drives an option quote screen organised by expiry month. It loads the month list for the current
 * group, picks a default month, and then moves between months through the previous/next buttons of
 * TQuoteView2 or a list item click. Every later month change goes through selectMonthIndex, which
 * resets the quote data, selects the month, refreshes the title symbols and rewrites the week and
 * day texts. While the list scrolls, onScroll extends the actively pushed data range in the
 * direction of the scroll. Tapping a row shows a lazily created action sheet, one of whose actions
 * opens the symbol page through the mode host.
 */
package com.garnebex.djcoreapp.mode.quote2.option;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.trade.option.IOptionGroup;
import com.garnebex.djcore.data.trade.option.FileMeta;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolFeedType;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteActionSheet;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djmodequote.TQuoteMonthController;

public class OptionQuoteMode extends TQuoteMonthController {
    protected QuoteActionSheet mQuoteActionSheet;
    /**
     * Format string that takes the year name, month name and short period name, in that order.
     */
    private String mMonthDesc;
    /**
     * Index into mMonthInfoList of the month on screen; previous and next navigation step from it.
     */
    private int mCurrentMonthIndex = 0;

    public OptionQuoteMode(Context context, TQuoteView2 TQuoteView, String styleKey, String titleId, String quoteId, TitleTableManager titleTableManager, FieldTableLoader fieldTableLoader, ModeHost modeHost) {
        super(context, TQuoteView, styleKey, titleId, quoteId, titleTableManager, fieldTableLoader, modeHost);
        // With mExtraActivePage at 0, onScroll's margin factor is max(1, 0 - 1) = 1, so the margin
        // is one initial-row range.
        mExtraActivePage = 0;
        mScrollRefPage = 1;

        mMonthDesc = mContext.getResources().getString(AppResources.StringRes.string_option_month_desc);


        // The previous and next month buttons both route to setTitleQuoteRef, which wraps the
        // index around the list.
        TQuoteView.setActionListener(new TQuoteView2.MonthChangeListener() {
            @Override
            public void onPreviousMonth() {
                setTitleQuoteRef(false);
            }

            @Override
            public void onNextMonth() {
                setTitleQuoteRef(true);
            }
        });

    }


    @Override
    public void onShow() {
        super.onShow();
        // This registration is paired with the unregister call in destroy.
        MessageCallbacks.register(this);

    }

    @Override
    public void destroy() {
        super.destroy();
        MessageCallbacks.unregister(this);
        // The action sheet exists only after a row has been tapped, hence the null check.
        if (mQuoteActionSheet != null) {
            mQuoteActionSheet.dismiss();
        }
    }

    @Override
    public QuoteRowAdapter createAdapter() {
        // The adapter is kept in mTQuoteDataAdapter as well as returned, and tick-driven UI
        // updates stay on (last argument false).
        mTQuoteDataAdapter = new OptionQuoteAdapter(mContext, mCurrentStyleKey, mEnableFieldScroll, mEnableMultiLine, false);
        return mTQuoteDataAdapter;
    }

    @Override
    public void requestQuote() {
        // Without group row data, nothing is requested.
        if (mGroupRowData == null) {
            return;
        }
        //从TQuoteList中查找当前分组对应的期权组
        IOptionGroup optionGroup = mTQuoteList.loadOptionInfo(mGroupRowData.getGroupInfo().getOptionKey(), mGroupRowData.getGroupInfo().getGroupID());
        // A missing option group leaves the month list null, which sets mHandleOptionLib; an empty
        // list does nothing at all.
        if (optionGroup != null) {
            mMonthInfoList = optionGroup.getOptionMonthInfoList();
        } else {
            mMonthInfoList = null;
        }
        if (mMonthInfoList == null) {
            mHandleOptionLib = true;
        } else if (mMonthInfoList.size() > 0) {
            // The default month comes from findDefaultMonthIndex. The week text, last-day text,
            // month selection and title symbols are then set from it, without the resetQuoteData
            // step that selectMonthIndex performs.
            mCurrentMonthIndex = findDefaultMonthIndex();
            FileMeta currentMonthInfo = mMonthInfoList.get(mCurrentMonthIndex);
            updateWeekText(currentMonthInfo);
            mTQuoteView.setDayText(formatLastDay(currentMonthInfo.getEndDate()));
            selectMonth(currentMonthInfo.getMonthID());
            updateTitleSymbols();
        }
    }


    //根据滚动方向扩展需要推送的数据范围
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 首次呈现，初始化参数
        if (mVisibleItemCount == 0 && visibleItemCount != 0) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            // No range is requested on this first call; later calls measure against the values
            // just stored.
            return;
        }
        //可视项发生改变
        if (mFirstVisibleItem != firstVisibleItem) {
            //方向
            int offset = mLastVisibleFirstIndex - firstVisibleItem;
            // Data indices are list item indices times rowHeight, which is the column count for
            // the style's market type. E.g. initialRow 10 and rowHeight 2 give rangeSize 20, and
            // firstVisibleItem 30 gives limitSize 60.
            int initialRow = mQuoteListView.getInitialRow();
            //当前rowheight
            int rowHeight = getColumnCount(QuoteUtils.parseMarketType(mCurrentStyleKey));
            int rangeSize = initialRow * rowHeight;
            int limitSize = firstVisibleItem * rowHeight;

            // start scales the look-ahead margin and is never below 1.
            int start = Math.max(1, mExtraActivePage - 1);
            // offset > 0 means the new first visible item lies before mLastVisibleFirstIndex, so
            // the list moved toward its top; zero or a negative offset is handled as moving down.
            if (offset > 0) {
                // Extends upward when limitSize is within start ranges of mActiveStart and earlier
                // data remains. E.g. with mActiveStart 70, rangeSize 20 and limitSize 60, 60 <= 90
                // holds. If the window moves from 32..41 to 30..39, rangeNum is 2, entries 66..69
                // are requested and mActiveStart becomes 66.
                if (limitSize <= mQuoteDataEntry.mActiveStart + rangeSize * start && mQuoteDataEntry.mActiveStart != 0) {
                    int rangeNum = mFirstVisibleItem + mVisibleItemCount - (firstVisibleItem + visibleItemCount);//如果是快速滚动的话 会取一个最大行的来滚
                    int requestStart = Math.max(0, mQuoteDataEntry.mActiveStart - rangeNum * rowHeight);
                    int requestEnd = Math.max(0, mQuoteDataEntry.mActiveStart - 1);
                    mQuoteDataEntry.mActiveStart = requestStart;
                    mQuoteWrapper.updateRange(new ModeRange(requestStart, requestEnd, ModelConfig.RefMode.ACTIVE), null);
                }
            } else {
                // Extends downward when limitSize comes within start ranges of mActiveEnd. E.g.
                // with mActiveEnd 79, count 200 and rangeSize 20, a window moving from 30..39 to
                // 32..41 gives limitSize 64 >= 59. Then requestStart is 80, rangeNum is 2 and
                // requestEnd is 84.
                if (limitSize >= mQuoteDataEntry.mActiveEnd - (rangeSize * start)) {
                    int requestStart = Math.min(mQuoteDataEntry.getCount() - 1, mQuoteDataEntry.mActiveEnd + 1);
                    // Nothing is requested once mActiveEnd is already the last entry.
                    if (mQuoteDataEntry.mActiveEnd != mQuoteDataEntry.getCount() - 1) {
                        int rangeNum = (firstVisibleItem + visibleItemCount - (mFirstVisibleItem + mVisibleItemCount));//如果是快速滚动的话 会取一个最大行的来滚
                        int requestEnd = Math.min(mQuoteDataEntry.getCount() - 1, requestStart + rangeNum * rowHeight);
                        // Both request bounds are clamped to count - 1, and the stored active
                        // bound is updated before the request, so the next call measures from the
                        // new edge.
                        mQuoteDataEntry.mActiveEnd = requestEnd;
                        mQuoteWrapper.updateRange(new ModeRange(requestStart, requestEnd, ModelConfig.RefMode.ACTIVE), null);
                    }
                }
            }
            // The window is recorded only when the first visible item changed; a change in the
            // visible count alone is ignored.
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
        }

    }


    @Override
    public void onMessage2(final String titleId) {
        // Only a message for this mode's own title id is handled.
        if (DjHelper.isNullOrEmpty(titleId) || !titleId.equals(mTitleId)) {
            return;
        }
        // The title table is reloaded. A visible mode applies the new column segments for its
        // style at once; otherwise handling is left to the parent.
        mTitleConfig = TitleTableManager.loadQuoteTitleTable();
        if (mIsVisible) {
            applyColumnConfig(mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey).getSegments());
        } else {
            super.onMessage2(titleId);
        }
    }


    @Override
    public void onLayoutChanged(View row, View layout, int position, int tag) {
        QuoteRowModel quoteModel = (QuoteRowModel) mQuoteDataEntry.getRow(position);
        if (quoteModel == null) {
            return;
        }
        // Field 999 of the row is cast to SymbolIdxDefField, and its symbolID is passed to the
        // action sheet.
        mSelectedSi = (SymbolIdxDefField) quoteModel.getField(999);
        DataCategory tType = null;
        String code = "";
        // The category and group code stay null and empty unless both the symbol id list and the
        // quote group are present.
        if (mSymbolIDList != null && mQuoteGroup != null) {
            tType = mSymbolIDList.getConfig();
            code = mQuoteGroup.getGroupID();
        }

        // The sheet is created once and reused. Its listener handles only action 6, by opening the
        // symbol page, and returns false for every other action.
        if (mQuoteActionSheet == null) {
            mQuoteActionSheet = new QuoteActionSheet(mContext, mModeHost);
            mQuoteActionSheet.setQuoteActionSheetActionListener(new QuoteActionSheet.OnActionSelectedListener() {
                @Override
                public boolean onActionSelected(int actionID, String symbolID, StockDetail stockDetail, String listID, String groupID) {
                    if (actionID == 6) {
                        openSymbolPage(symbolID, stockDetail, listID, groupID);
                        return true;
                    }

                    return false;
                }
            });

        }
        mQuoteActionSheet.show(tType, code, mSelectedSi.symbolID, quoteModel.getSymbolInfo(), mGroupSymbolIDs);
    }

    protected void openSymbolPage(String selectedSymbol, StockDetail stockDetail, String listID, String groupList) {
        OpenSymbolRequest request = new OpenSymbolRequest();
        request.mSymbolID = selectedSymbol;
        // Market and sub-symbol types are copied only when the detail reports a market type.
        if (stockDetail != null && stockDetail.hasMarketType()) {
            request.mST = stockDetail.getMarketType();
            request.mSST = stockDetail.getSubSymbolType();
        }
        request.mListID = listID;
        request.mGroupSymbolIDs = groupList;
        request.mModeID = SymbolInfoType.INFO.getName();
        request.mSubModeID = SymbolFeedType.DATA.getName();
        // The sheet is dismissed before the host is asked to open the symbol page.
        if (mQuoteActionSheet != null) {
            mQuoteActionSheet.dismiss();
        }
        mModeHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, request);
    }


    @Override
    public void onItemClick2(int originIndex, int newIndex) {

        // originIndex is not read; only the new index selects the month.
        selectMonthIndex(newIndex);

    }

    private void selectMonthIndex(int monthIndex) {
        // The guards return without change when there is no month list, when the month id is
        // empty, or when the month is already current in mTQuoteList. monthIndex must lie within
        // the list, or get throws IndexOutOfBoundsException.
        if (mMonthInfoList == null) {
            return;
        }
        FileMeta monthInfo = mMonthInfoList.get(monthIndex);
        final String monthID = monthInfo.getMonthID();
        if (DjHelper.isNullOrEmpty(monthID)) {
            return;
        }
        final String currentMonthId = mTQuoteList.getCurrentMonthID();
        if (monthID.equalsIgnoreCase(currentMonthId)) {
            return;
        }
        // The index is stored only after the guards pass. Quote data is then reset before the new
        // month is selected and the title symbols and week and day texts are refreshed.
        mCurrentMonthIndex = monthIndex;
        resetQuoteData();
        selectMonth(monthID);
        updateTitleSymbols();
        updateWeekText(monthInfo);
        mTQuoteView.setDayText(formatLastDay(monthInfo.getEndDate()));
    }

    private void updateWeekText(FileMeta monthInfo) {
        mTQuoteView.setWeekText(String.format(mMonthDesc, monthInfo.getYearName(), monthInfo.getMonthName(), monthInfo.getShortPeriodName()));
    }

    private void setTitleQuoteRef(boolean isNext) {
        if (mMonthInfoList == null || mMonthInfoList.isEmpty()) {
            return;
        }
        int selectedIndex = mCurrentMonthIndex;
        // Wraps around: from the last month, next goes to 0; from 0, previous goes to size - 1. An
        // empty list is ignored above.
        if (isNext) {
            ++selectedIndex;
            if (selectedIndex >= mMonthInfoList.size()) {
                selectedIndex = 0;
            }
        } else {
            --selectedIndex;
            // The extra >= size check also handles a stored index that lies past the end of a list
            // that has since shrunk.
            if (selectedIndex < 0 || selectedIndex >= mMonthInfoList.size()) {
                selectedIndex = mMonthInfoList.size() - 1;
            }
        }
        selectMonthIndex(selectedIndex);
    }


}
