/*
 * Extends a symbol quote list with long-press handling, cancelable sorting and sort remapping when
 * the page style changes. A long press on a row either opens a QuoteActionSheet, whose actions
 * open an info or tick symbol page through the mode host, or opens a symbol page through the popup
 * menu controller, after an odd-lot check. onSortChanged shows a sort dialog whose dismissal calls
 * pauseService to cancel a running sort. changeStyleKey maps the current sort field onto the new
 * style and sets mWaitSortResultInChangeViewMode, which blocks updateDataView until updateSymbols
 * clears it.
 */
package com.garnebex.djcoreapp.mode.quote2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.QuoteFilter;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolFeedType;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.QuoteActionSheet;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djcoreview.view.quote.column.QuoteDataAccess;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoreview.widget.dialog3.TitleCloseDialog;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodequote.SymbolQuoteListView;
import com.garnebex.djmodequote.adapter.SymbolQuoteAdapter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支援長按呼叫明細Menu
 */
public class SortableQuoteListMode extends SymbolQuoteListView {

    private static final Logger logger = LoggerFactory.getLogger(SortableQuoteListMode.class);

    public SortableQuoteListMode(Context context, QuoteListView quoteListView, String defaultStyleKey, String titleId, String showSubtitleFields, TitleTableManager titleConfig, FieldTableLoader fieldConfig, ModeHost modeHost) {
        super(context, quoteListView, defaultStyleKey, titleId, showSubtitleFields, titleConfig, fieldConfig, modeHost);
        // Turning on the pop-up sort dialog means onSortChanged shows the cancelable dialog and
        // never uses the list's own loading indicator.
        mUsePopSortDialog = true;
    }

    /**
     * Kept in addition to the superclass copy because releaseSymbol needs onSymbolSelected, which
     * only this listener type declares.
     */
    protected SortableQuoteListMode.QuoteListViewControllerListener mQuoteListViewControllerListener2;
    public void setControllerListener(SortableQuoteListMode.QuoteListViewControllerListener listener) {
        this.mQuoteListViewControllerListener2 = listener;
        setQuotelistviewControllerListener(listener);
    }


    @Override
    public void onShow() {
        super.onShow();
        // Paired with the unregister call in destroy.
        MessageCallbacks.register(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        MessageCallbacks.unregister(this);
        // The action sheet is only created on the first long press that reaches it, so it may
        // still be null here.
        if (mQuoteActionSheet != null) {
            mQuoteActionSheet.dismiss();
        }
    }

    @Override
    public QuoteDataAccess getSymbolIDList() {
        return super.getSymbolIDList();
    }

    @Override
    protected void reloadGroupData() {
        // A null host returns without any reload, because the checks below need its symbol
        // service.
        if (mQuoteGroup != null && (mSymbolIDList.isLoaded())) {
            if (mModeHost == null) {
                return;
            }
            // For the ALL_INVENTORY group or a treasury-stock group, the group's symbol list is
            // fetched again and compared with the shown list. The reload is skipped only when both
            // lists are loaded and equal. Every other case reaches the superclass reload.
            if ("ALL_INVENTORY".equalsIgnoreCase(mQuoteGroup.getGroupID()) || QuoteUtils.isTreasuryStock(mQuoteGroup.getGroupID(), mModeHost.SymbolSvc())) {
                QuoteSymbolGroup symbolGroup = new QuoteSymbolGroup();
                symbolGroup.setSymbolService(mModeHost.SymbolSvc());
                symbolGroup.getRowsFor(null, mQuoteGroup.getGroupID());
                // isLoaded is tested right after getRowsFor, so rows that are not ready at once
                // skip the comparison and the full reload runs.
                if (symbolGroup.isLoaded()) {
                    List<String> sortSids = symbolGroup.getSymbolIds();
                    List<String> showSids = mSymbolIDList.getSymbolIds();
                    // List.equals compares element by element in order, so the same symbols in a
                    // different order still cause a reload.
                    if (sortSids != null && showSids != null && sortSids.equals(showSids)) {
                        return;
                    }
                }
            }
        }
        super.reloadGroupData();
    }

    /**
     * Built on first use and reused. It is dismissed in destroy and whenever a symbol page is
     * opened from it.
     */
    protected QuoteActionSheet mQuoteActionSheet;

    /**
     * 長按股票
     * 顯示popup menu
     */
    @Override
    public void onLayoutChanged(View view, View parent, final int position, int layoutType) {
        QuoteRowModel selectedData = (QuoteRowModel) mQuoteDataEntry.getRow(position);
        // A position with no row in the adapter does nothing.
        if (selectedData == null) {
            return;
        }
        // Field 999 of the row is read as the symbol index. Its symbolID is what both branches
        // below open.
        mSelectedSi = (SymbolIdxDefField) selectedData.getField(999);
        StockDetail stockDetail = selectedData.getSymbolInfo();
        boolean oddQuote = false;
        // oddQuote is true only for a row whose detail has a market type and is foreign.
        if (stockDetail != null && stockDetail.hasMarketType() && stockDetail.isForeign()) {
            oddQuote = true;
        }
        // Layout types 1, 2 and 999 show the action sheet. Type 99999 does nothing. Every other
        // type goes through the odd-lot check to the popup menu controller.
        if (layoutType == 2 || layoutType == 1 || layoutType == 999) {
            DataCategory category = null;
            String listID = "";
            if (mSymbolIDList != null && mQuoteGroup != null) {
                category = mSymbolIDList.getConfig();
                listID = mQuoteGroup.getGroupID();
            }

            // Refreshes mGroupSymbolIDs from the adapter's non-subtitle ids, so the opened page
            // gets the list as it is shown now.
            setGroupSymbolIDs(((SymbolQuoteAdapter) mDataEntry).joinNonSubtitleIds());
            if (this.mQuoteActionSheet == null) {
                mQuoteActionSheet = new QuoteActionSheet(mContext, mModeHost);
                mQuoteActionSheet.setQuoteActionSheetActionListener(new QuoteActionSheet.OnActionSelectedListener() {
                    @Override
                    public boolean onActionSelected(int action, String symbolID, StockDetail stockDetail, String listID, String symbolIDs) {
                        // Actions 6 and 7 open the info and tick pages and report the action as
                        // handled. Any other action returns false.
                        if (action == 6) {
                            openSymbolInfoPage(symbolID, stockDetail, listID, symbolIDs);
                            return true;
                        } else if (action == 7) {
                            openSymbolTickPage(symbolID, stockDetail, listID, symbolIDs);
                            return true;
                        }
                        return false;
                    }
                });
            }
            // The flag is set again on every show, so it is true only for an oddQuote row while
            // the style key is "21".
            mQuoteActionSheet.setOddQuote(oddQuote && "21".equalsIgnoreCase(mCurrentStyleKey));
            mQuoteActionSheet.show(category, listID, mSelectedSi.symbolID, stockDetail, mGroupSymbolIDs);
        } else {
            if (layoutType == 99999) {
                return;
            }

            //零股
            if (!oddQuote && ((layoutType == 0 && "21".equalsIgnoreCase(mCurrentStyleKey)) || updateItem(layoutType) == com.garnebex.djcore.data.model.OddMode.ODD)) {
                ToastHelper.showMessage(mContext, mContext.getResources().getString(AppResources.StringRes.string_quote_no_odd_quote_support));
                return;
            }


            //跳小視窗
            DataCategory category = null;
            String listID = "";
            if (mSymbolIDList != null && mQuoteGroup != null) {
                category = mSymbolIDList.getConfig();
                listID = mQuoteGroup.getGroupID();
            }

            setGroupSymbolIDs(((SymbolQuoteAdapter) mDataEntry).joinNonSubtitleIds());

            boolean inTradeOdd = oddQuote && updateItem(layoutType) == com.garnebex.djcore.data.model.OddMode.ODD;
            // inTradeOdd uses the same two tests for oddQuote rows. For example, an oddQuote row
            // with layout 0 under style "21" gives true. The same row under another style, with a
            // layout that updateItem does not map to ODD, gives false.
            inTradeOdd = (oddQuote && (layoutType == 0) && "21".equalsIgnoreCase(mCurrentStyleKey)) || inTradeOdd;
            mQuotePopupMenuController.setDayTradeOdd(inTradeOdd);
            mQuotePopupMenuController.openSymbolPage(SymbolModes.Mode.SymbolSummary, mSelectedSi.symbolID, stockDetail, category, listID, true, mGroupSymbolIDs, "", null);
        }
    }


    @Override
    public void updateSymbols(QuoteFilter filterRule) {
        // A fresh symbol update ends the wait set by changeStyleKey, so updateDataView draws
        // again.
        mWaitSortResultInChangeViewMode = false;
        super.updateSymbols(filterRule);
    }

    /**
     * While this is true, updateDataView skips drawing and onSortChanged goes ahead even when the
     * list has no rows.
     */
    protected boolean mWaitSortResultInChangeViewMode = false;

    @Override
    protected void updateDataView() {
        if (mWaitSortResultInChangeViewMode) {
            return;
        }
        super.updateDataView();
    }


    @Override
    public void onSortChanged(int fid, SortOptions.SortDirection direction) {
        logger.info("onSort=> fid:{}, direction:{}, mSymbolIDList.isShowingSubtitle():{}", fid, direction, mSymbolIDList.isShowingSubtitle());

        // A sort is ignored when the list is empty, unless a style change is waiting on it. It is
        // also ignored while the symbol list shows subtitles, which pauseService treats as a sort
        // in progress.
        if ((mWaitSortResultInChangeViewMode || mQuoteDataEntry.getCount() != 0) && !mSymbolIDList.isShowingSubtitle()) {
            if (mUsePopSortDialog) {
                showSortDialog();
            }
            mCurrentSortFid = fid;
            mQuoteListView.setSortState(mCurrentSortFid, direction);
            mQuoteWrapper.setActive(false);

            // Normal direction removes the sort. The active range returns to its default, the
            // adapter is reset, and the list is refreshed and refiltered before quotes are
            // requested again.
            if (direction == SortOptions.SortDirection.Normal) {
                mQuoteDataEntry.mActiveStart = mDefaultActive.getStart();
                mQuoteDataEntry.mActiveEnd = mDefaultActive.getEnd();
                mQuoteListView.setAdapter(mQuoteAdapter); //重置sort
                mSymbolIDList.refresh(); //清除sort
                mQuoteDataEntry.rebuildFilteredList(mIsShowSubTitle); //取消資料排除
                updateDataView();
                requestQuote();
            } else {
                // Any other direction becomes a sort order for sortSymbols. The loading indicator
                // is shown only when the sort dialog is off.
                FieldValue defaultField = toSortOrder(direction);
                if (!mUsePopSortDialog) {
                    mQuoteListView.setLoadingVisibility(true);
                }
                sortSymbols(fid, defaultField);
            }
        }
    }


    /**
     * 排序中則取消排序
     */
    @Override
    protected void pauseService() {
        // This override does not call the superclass. Clearing the list ends the subtitle state,
        // and the sorted list is redrawn without the loading state.
        if (mSymbolIDList.isShowingSubtitle()) {
            logger.info("isSorting, cancelSort");
            mSymbolIDList.clear();
            refreshSortedList();
            setListLoading(false);
        }
    }


    @Override
    protected void showSortDialog() {
        // The dialog and its two listeners are built once, on first use. Both the cancel button
        // and any dismissal lead to pauseService.
        if (mSortDialog == null) {
            mSortDialog = new TitleCloseDialog(mContext);
            mSortDialog.setTitleRes(ResourceIds.StringResources.string_quote_sort_msg);
            mSortDialog.setCancelButton(ResourceIds.StringResources.string_UIT_Cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here also fires the dismiss listener, so pauseService can run
                    // twice. The second call does nothing, because the first stop ends the sorting
                    // state.
                    mSortDialog.dismiss();
                    pauseService();
                }
            });
            // Any dismissal, including one not started by the cancel button, cancels a running
            // sort.
            mSortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    logger.info("SortDialog onDismiss");
                    pauseService();
                }
            });

        }
        mSortDialog.apply();
    }

    /**
     * 切換style時, 依照新style更新排序項目
     * 若排序項目改變, 則重新排序
     */
    @Override
    public void changeStyleKey(String styleKey) {
        logger.info("mCurrentStyleKey:{}, new Key:{}", mCurrentStyleKey, styleKey);
        int fid = mCurrentSortFid;
        // The sort field is remapped only while a sort is in effect. Otherwise fid stays equal and
        // no new sort runs.
        if (mSymbolIDList.getSortField() != FieldValue.None) {
            fid = resolveSortFid(fid, styleKey); //依照FieldTable找尋style相同項目
        }
        logger.info("compareSortFidInCurrentViewMode oriFid:{}, newFid:{}", mCurrentSortFid, fid);
        if (fid != mCurrentSortFid) {
            // The flag is set before super.changeStyleKey, so any updateDataView call made during
            // the switch does not draw unsorted data. It also lets onSortChanged run on an empty
            // list.
            mWaitSortResultInChangeViewMode = true;
        }

        super.changeStyleKey(styleKey);
        if (fid != mCurrentSortFid) {
            logger.info("QuoteListView updateSort oriFid:{}, newFid:{}", mCurrentSortFid, fid);
            // The new sort reuses the header's current direction. When onSortChanged goes ahead,
            // it stores fid as mCurrentSortFid.
            onSortChanged(fid, mQuoteListView.getSortDirection());
        }
    }

    @Override
    protected void releaseSymbol(SymbolKey symbolKey) {
        // This override does not call the superclass. A valid key is reported to the listener by
        // symbol id, and nothing happens when no listener is set.
        if (symbolKey != null && symbolKey.isValid()) {
            if (mQuoteListViewControllerListener2 != null) {
                mQuoteListViewControllerListener2.onSymbolSelected(symbolKey.getStockDetail().getSymbolId());
            }
        }
    }

    /**
     * 在新style中找尋對應的排序欄位
     */
    private int resolveSortFid(int oriFid, String styleKey) {
        // First, oriFid is swapped for its own sort field when the field table gives a nonzero
        // one.
        FieldDefinition oriField = mFieldConfig.getField(oriFid);
        if (oriField != null && oriField.getSortFID() != 0) {
            oriFid = oriField.getSortFID();
        }

        // If the new style still contains mCurrentSortFid, that field is kept unchanged.
        PageStyle oriStyle = mTitleConfig.findGroupOrNew(mTitleId).getStyle(styleKey);
        for (FieldItemList list : oriStyle.getSegments()) {
            for (FieldItem f : list) {
                if (f.getFieldID() == mCurrentSortFid) {
                    return mCurrentSortFid;
                }
            }
        }

        // Otherwise the segments are scanned in order. The scan stops at oriFid, or at the first
        // field whose sort field equals mCurrentSortFid, which yields that field's id. For
        // example, say the current sort is 10, field 10 has sort field 0, and the new style holds
        // field 12, whose sort field is 10, but not field 10 itself. The result is then 12. With
        // no match, oriFid is returned.
        FIELD_ITEM_MATCH:
        for (FieldItemList list : oriStyle.getSegments()) {
            for (FieldItem f : list) {
                if (f.getFieldID() == oriFid) {
                    break FIELD_ITEM_MATCH;
                }

                FieldDefinition field = mFieldConfig.getField(f.getFieldID());
                if (field != null && field.getSortFID() != 0 && field.getSortFID() == mCurrentSortFid) {
                    oriFid = field.getFID();
                    break FIELD_ITEM_MATCH;
                }
            }
        }
        return oriFid;
    }

    /**
     * 開啟個股交易視窗
     */
    protected void openSymbolInfoPage(String symbolID, StockDetail stockDetail, String listID, String symbolIDs) {
        OpenSymbolRequest request = new OpenSymbolRequest();

        request.mSymbolID = symbolID;
        // Market and sub-symbol types are filled only when the detail carries a market type.
        if (stockDetail != null && stockDetail.hasMarketType()) {
            request.mST = stockDetail.getMarketType();
            request.mSST = stockDetail.getSubSymbolType();
        }
        request.mListID = listID;
        request.mGroupSymbolIDs = symbolIDs;
        request.mModeID = SymbolInfoType.INFO.getName(); //個股資訊
        request.mSubModeID = SymbolFeedType.DATA.getName(); //個股資訊
        if (mQuoteActionSheet != null) {
            // The odd flag is read from the sheet before it is dismissed. Without a sheet, the
            // request keeps its default.
            request.mInDayTradeOdd = mQuoteActionSheet.isOddQuote();
            mQuoteActionSheet.dismiss();
        }

        mModeHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, request);
    }

    /**
     * 開啟個股交易視窗(TICK)
     */
    protected void openSymbolTickPage(String symbolID, StockDetail stockDetail, String listID, String symbolIDs) {
        // Differs from openSymbolInfoPage only in the sub-mode, which is TICK instead of DATA.
        OpenSymbolRequest request = new OpenSymbolRequest();

        request.mSymbolID = symbolID;
        if (stockDetail != null && stockDetail.hasMarketType()) {
            request.mST = stockDetail.getMarketType();
            request.mSST = stockDetail.getSubSymbolType();
        }
        request.mListID = listID;
        request.mGroupSymbolIDs = symbolIDs;
        request.mModeID = SymbolInfoType.INFO.getName(); //個股資訊
        request.mSubModeID = SymbolFeedType.TICK.getName(); //個股Tick
        if (mQuoteActionSheet != null) {
            request.mInDayTradeOdd = mQuoteActionSheet.isOddQuote();
            mQuoteActionSheet.dismiss();
        }

        mModeHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, request);
    }


    @Override
    public QuoteRowAdapter createAdapter() {
        QuoteDefaultAdapter adapter = new QuoteDefaultAdapter(mContext, mCurrentStyleKey, mEnableFieldScroll, mEnableMultiLine, mEnableSelectSymbolHighlight);
        //置入是否顯示狀態列
        adapter.setShowSymbolStatus(((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).isShowSymbolStatus());
        return adapter;
    }

    /**
     * onSymbolSelected is called from releaseSymbol with the symbol id of a valid key.
     */
    public interface QuoteListViewControllerListener extends QuoteBaseView.OnInitFinishedListener {
        public void onSymbolSelected(String symbolID);
    }

    /**
     * 設定無資料時的提示文字
     */
    public void setNoDataHint(int string_quote_choose_sort) {
        // The int is passed unchanged to the no-data view's setHintText.
        mQuoteListView.getNoDataView().setHintText(string_quote_choose_sort);
    }



    @Override
    public void onMessage2(String tableID) {
        // Only a non-empty table id equal to this mode's title id is handled.
        if (DjHelper.isNullOrEmpty(tableID) || !(tableID.equals(mTitleId))) {
            return;
        }
        // The title table is reloaded on every match. A visible list reapplies the current style's
        // columns at once, and a hidden one leaves the rest to the superclass.
        mTitleConfig = TitleTableManager.loadQuoteTitleTable();
        if (mIsVisible) {
            PageStyle mCurrentStyle = mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey);
            applyColumnConfig(mCurrentStyle.getSegments());
        } else {
            super.onMessage2(tableID);
        }
    }
}
