/*
 * Sets up the detail list that OrderQueryDetailView shows: its columns come from the title table
 * group for mTitleId with the current style key, and its row adapter is an OrderQuoteAdapter that
 * is created once, bound to the trade entry agent and given mTitleId as its title key.
 */
package com.garnebex.djcoreapp.mode.trade.query.order.view;

import android.content.Context;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.orderquery.detail2.OrderDetailView;

public class TradeOrderDetailListViewController extends OrderDetailView {

    public TradeOrderDetailListViewController(Context context, QuoteListView listView, String titleKey, String titleId, String styleKey, TitleTableManager schemaTitleConfig, FieldTableLoader schemaFieldSchema) {
        super(context, listView, titleKey, titleId, styleKey, schemaTitleConfig, schemaFieldSchema);
    }

    @Override
    protected void initColumns() {
        // findGroupOrNew returns a group even when none exists for mTitleId, and the page style is
        // taken from it for the current style key.
        PageStyle style = mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey);

        // The columns are built from the field table, the app user log info as a string, the style
        // and the multi-line flag.
        mQuoteListView.setColumnData(mFieldConfig, AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString(), style, mEnableMultiLine);
    }


    @Override
    public QuoteRowAdapter createAdapter() {
        // The adapter is bound to the entry agent and given its title key only on creation; later
        // calls return the same instance.
        if (mOrderDeatailDataAdapter == null) {
            mOrderDeatailDataAdapter = new OrderQuoteAdapter(mContext, mCurrentStyleKey, true, true, true);
            mOrderDeatailDataAdapter.setTradeDataEntry(mTradeEntryAgent);
            ((OrderQuoteAdapter) mOrderDeatailDataAdapter).setTitleKey(mTitleId);
        }

        return mOrderDeatailDataAdapter;
    }
}
