/*
 * Adapts match query rows for a list: it picks a row layout from each row's data and supplies the
 * match summary for a position. getItemViewType reads field 40156 from the row in mDataEntry,
 * while getMatchEntry reads from the trade data entry behind mTradeQueryEntryAgent, so the two
 * methods draw on different sources.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import android.content.Context;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.match.query.MatchEntry;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchQuoteAdapter;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchTradeDataAdapter;

public class MatchQueryAdapter extends OrderMatchQuoteAdapter {

    public MatchQueryAdapter(Context context, String id, boolean isFavoriteableQuote, boolean isTradeQuote, boolean showOwnedStocks) {
        super(context, id, isFavoriteableQuote, isTradeQuote, showOwnedStocks);
    }

    @Override
    public int getItemViewType(int index) {
        // Stays 0 when there is no data entry, no row at the index, no field 40156, or the field
        // value is null or empty; only a non-empty value gives 1.
        int viewType = 0;
        if (mDataEntry != null) {
            com.garnebex.djcoretrade.base.TradeDataSource measure = mDataEntry.getRow(index);

            if (measure != null) {
                Field field = measure.getField(40156);
                if (field != null) {
                    if (!DjHelper.isNullOrEmpty(field.value)) {
                        viewType = 1;
                    }
                }
            }
        }
        return viewType;
    }

    @Override
    protected MatchEntry getMatchEntry(int i) {

        if (mTradeQueryEntryAgent == null) {
            return null;
        }

        com.garnebex.djcoretrade.match.query.MatchSummaryView queryResult;
        // The agent must be an OrderMatchTradeDataAdapter and the item a MatchSummaryView,
        // otherwise these casts throw ClassCastException.
        queryResult = (com.garnebex.djcoretrade.match.query.MatchSummaryView) ((OrderMatchTradeDataAdapter) mTradeQueryEntryAgent).getTradeDataEntry().getItemAt(i);
        if (queryResult == null) {
            return null;
        }

        return queryResult.getSummary();

    }

}
