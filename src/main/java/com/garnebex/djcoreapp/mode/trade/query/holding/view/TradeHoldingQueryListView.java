/*
 * Holding-query list controller that feeds a popup for gains and losses. Before the base builds
 * its columns, initColumns copies the field groups of the current style onto the list view.
 * createAdapter builds a HoldingToOrderRowAdapter and wires it to the stored trade query listener
 * and entry agent. Sort changes reach the base only while sorting is enabled. After each field
 * update, if the gain/loss view needs no quote references, it turns the entry agent's
 * semicolon-separated dates and prices into pairs for the popup.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;
import android.util.Pair;

import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.PageTitle;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.holding.view.HoldingQueryStkListController;
import com.garnebex.djmodeordermatch.holding.view.TradeDataHandleAdapter;
import com.garnebex.djmodeordermatch.holding.view.TradeHoldingGainLossView;

import java.util.ArrayList;
import java.util.List;

public class TradeHoldingQueryListView extends HoldingQueryStkListController {
    private TradeQueryListener mTradeQueryListViewActionListener;
    private HoldingGainLossPopup mGainLossDialog;
    /**
     * Defaults to false, so sort changes are dropped until setEnableSort(true) is called.
     */
    private boolean mEnableSort;

    public TradeHoldingQueryListView(Context context,
                                     QuoteListView listView,
                                     String currentStyleKey,
                                     TitleTableManager titleConfig,
                                     FieldTableLoader fieldTableLoader) {
        super(context, listView, currentStyleKey, titleConfig, fieldTableLoader);
        mUsePopSortDialog = true;
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        mQuoteListView.setEnableSwipeRefresh(enabled);
    }


    public void setEnableSort(boolean enableSort) {
        mEnableSort = enableSort;
    }

    /**
     * Only stores the listener; createAdapter reads it once, so call this before the adapter is
     * created or the adapter keeps the old value.
     */
    public void changeGroup(TradeQueryListener me) {
        mTradeQueryListViewActionListener = me;
    }

    @Override
    protected void initColumns() {
        PageStyle currentTitleStyle;
        // The style's field groups go onto the list view before super.initColumns so the base
        // builds columns from them. If the group or style is missing, the base runs with the
        // groups the list view already held.
        PageTitle titleGroup = mTitleConfig.findGroupOrNew(mTitleId);
        if (titleGroup != null) {
            currentTitleStyle = titleGroup.getStyle(mCurrentStyleKey);
            if (currentTitleStyle != null) {
                mQuoteListView.setFieldGroup(currentTitleStyle.getFieldGroups());
            }
        }
        super.initColumns();
    }


    @Override
    public QuoteRowAdapter createAdapter() {
        HoldingToOrderRowAdapter rowadapter = new HoldingToOrderRowAdapter(mContext, mCurrentStyleKey, true, true, true);
        // The listener is copied at creation time; a later changeGroup does not reach this
        // adapter.
        rowadapter.setTradeQueryListener(mTradeQueryListViewActionListener);
        mDataAdapter = rowadapter;
        mDataAdapter.setTradeQueryEntryAgent(mTradeEntryAgent);
        return mDataAdapter;
    }

    @Override
    public void onShow() {
        super.onShow();
        mQuoteListView.resetScrollPositions();
    }

    //sort改變
    @Override
    public void onSortChanged(int fid, SortOptions.SortDirection sortdirection) {


        // With sorting disabled the event is swallowed here, so the base never re-sorts or
        // re-queries.
        if (!mEnableSort) {
            return;
        }

        super.onSortChanged(fid, sortdirection);
    }

    @Override
    public void onFieldsUpdated(int i, int[] keys) {
        super.onFieldsUpdated(i, keys);


        // A missing gain/loss view counts as needing no quotes, so the popup can still be filled.
        boolean needQuotes = mTradeHoldingGainLossView != null ?
                mTradeHoldingGainLossView.isNeedQuoteRef() :
                false;

        if (!needQuotes && mGainLossDialog != null && mTradeEntryAgent != null) {
            String pricesString = mTradeEntryAgent.getTradeDataEntry().getSecondaryText();
            String sdateString = mTradeEntryAgent.getTradeDataEntry().getTertiaryText();
            String[] prices = null;
            String[] sdates = null;

            if (!DjHelper.isNullOrEmpty(pricesString)) {
                // The limit of -1 keeps trailing empty parts, so "10;;" yields three prices and
                // positions stay aligned with the dates.
                prices = pricesString.split(";", -1);
            }
            if (!DjHelper.isNullOrEmpty(sdateString)) {
                sdates = sdateString.split(";", -1);
            }

            List<Pair<String, String>> list = new ArrayList<>();

            // The dates drive the list, and each date takes the price at the same index or "" when
            // none exists. For example, dates "A;B;C" with prices "1;2" give (A,1), (B,2), (C,"").
            // With no dates the list stays empty.
            if (sdates != null) {
                for (int index = 0; index < sdates.length; index++) {
                    String price = prices != null && index < prices.length ? prices[index] : "";
                    list.add(new Pair<>(sdates[index], price));
                }
            }


            // The popup is called even with an empty list, so old rows are replaced rather than
            // kept.
            mGainLossDialog.onGainLossChanged(list);
        }

    }

    @Override
    public void setTradeHoldingGainLossView(TradeHoldingGainLossView view) {
        mTradeHoldingGainLossView = view;
    }

    public void setGainLossDialog(HoldingGainLossPopup dialog) {
        mGainLossDialog = dialog;
    }

    /**
     * Returns the entry agent itself rather than a boolean; it may be null, which onFieldsUpdated
     * also guards against.
     */
    public TradeDataHandleAdapter isReady() {
        return mTradeEntryAgent;
    }

    public void requestQuery() {
        mQueryServiceAdapter.refreshActiveRange();
    }
}
