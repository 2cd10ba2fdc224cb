/*
 * Abstract quote view base for order-match screens. It decides when row data should redraw the
 * list and reports whether a quote can be restored. refreshListState compares the row source's
 * count with the count it last refreshed for. On a mismatch it calls updateDataView and records
 * the new count, so unchanged data doesn't redraw again.
 */
package com.garnebex.djmodeordermatch;

import android.content.Context;

import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.widget.listview.QuoteListView;

public abstract class BaseOrderMatchView extends QuoteBaseView {
    public BaseOrderMatchView(Context context, QuoteListView view, String mainCategory, String titleCategory, String sectionCategory, TitleTableManager titleTableManager, FieldTableLoader fieldTableLoader) {
        super(context, view, mainCategory, titleCategory, sectionCategory, titleTableManager, fieldTableLoader);
    }

    /**
     * 立足立內容資料與 List 顯示內容狀態
     */
    protected void refreshListState(PagedRowSource rowsHolder, EntryAgent fieldHolder ) {

        // Nothing happens unless both the row source and the field holder are given.
        if( rowsHolder == null || fieldHolder == null ) {
            return ;
        }

        boolean needUpdateUI = true;

        // When the field holder reports DataReady, the loading indicator is hidden. An empty row
        // source then always triggers an update, even when count 0 equals refed count 0.
        if( fieldHolder.getFieldHolder() == BasePresenter.View2.ViewState.DataReady ) {
            mQuoteListView.setLoadingVisibility(false);
            if( rowsHolder.getCount() == 0 || rowsHolder.getRefedRowCount() != rowsHolder.getCount() ) {
                needUpdateUI = true;
            }
            else {
                needUpdateUI = false;
            }
        }
        else if( rowsHolder.getRefedRowCount() != rowsHolder.getCount()
                ) {
            needUpdateUI = true;
        }
        else {
            needUpdateUI = false;
        }

        if( needUpdateUI ) {
            // 更新 ui
            rowsHolder.setRefedRowCount(rowsHolder.getCount());

            updateDataView();
        }
    }

    public boolean restoreQuote() {
        if( mBaseQuoteServiceAdapter == null ) {
            // 尚未 create quote，所以當作順利復原了
            return true;
        }

        // With an adapter present, restoring counts as done only when it holds no query parameter.
        // A pending query parameter returns false.
        if( mBaseQuoteServiceAdapter.getQueryParam() != null ) {
            return false;
        }

        return true;
    }

}
