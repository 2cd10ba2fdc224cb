/*
 * Adapts matched-trade query rows for the quote list, choosing between two row layouts and
 * resolving the buy/sell side for two side columns. getItemViewType looks at the current row in
 * mDataEntry. getBsTypeForFid reads the sides from MatchQueryItem rows. getMatchEntry fetches a
 * row's summary through the trade query entry agent.
 */
package com.garnebex.djcoreapp.mode.trade.query.match.view;

import android.content.Context;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.mode.trade.query.match.MatchQueryItem;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.match.query.MatchEntry;
import com.garnebex.djcoretrade.match.query.MatchSummaryView;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchTradeDataAdapter;

public class MatchQueryQuoteDataAdapter extends TradeQueryQuoteListView {

    public MatchQueryQuoteDataAdapter(Context context, String titleGroup, boolean hasColumnHeader, boolean hasRowHeader, boolean hasColumnFooter) {
        super(context, titleGroup, hasColumnHeader, hasRowHeader, hasColumnFooter);
    }

    @Override
    public int getItemViewType(int position) {
        // rows carrying a value in field 40156 use the second view type
        if (mDataEntry != null) {
            // A missing entry, row or field, or a blank value, gives type 0, the default layout.
            TradeDataSource item = mDataEntry.getRow(position);
            if (item != null) {
                Field searchKey = item.getField(40156);
                if (searchKey != null) {
                    if (!DjHelper.isNullOrEmpty(searchKey.value)) {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    protected OrderSide getBsTypeForFid(MatchEntry entry, TradeDataSource item, int columnFid) {
        if (item == null) {
            return OrderSide.None;
        }

        // Rows given here must be MatchQueryItem instances; any other TradeDataSource makes this
        // cast throw.
        MatchQueryItem itm = (MatchQueryItem) item;
        // Column 40157 takes the first side and 40158 the second; every other column has no side.
        if (columnFid == 40157) {
            return itm.getBS1();
        } else if (columnFid == 40158) {
            return itm.getBS2();
        }
        return OrderSide.None;
    }

    @Override
    protected MatchEntry getMatchEntry(int rowPosition) {
        if (mTradeQueryEntryAgent == null) return null;

        // The agent must be an OrderMatchTradeDataAdapter; its trade data entry is indexed by the
        // same row position the list uses.
        MatchSummaryView matchSummaryView = (MatchSummaryView) ((OrderMatchTradeDataAdapter)mTradeQueryEntryAgent).getTradeDataEntry().getItemAt(rowPosition);
        if (matchSummaryView == null) return null;
        // A row without a summary view returns null, the same result as having no agent.
        return matchSummaryView.getSummary();
    }
}
