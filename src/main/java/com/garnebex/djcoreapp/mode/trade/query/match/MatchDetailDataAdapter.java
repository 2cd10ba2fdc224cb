/*
 * Paged row source over one DetailsResult. It wraps rows in MatchQueryItem objects on first
 * request and caches them in an array sized when the details are set.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.response.DetailsResult;

public class MatchDetailDataAdapter extends PagedRowSource {

    private DetailsResult mDetails;
    private MatchQueryItem[] mRows;

    public void setDetails(final DetailsResult details) {
        // A null result is ignored, so the previous details and cached rows stay in place.
        if (details == null) {
            return;
        }
        mDetails = details;
        // A fresh array drops items cached from the previous result; it is sized by getCount,
        // which now reads the new details.
        mRows = new MatchQueryItem[getCount()];
    }

    @Override
    public int getCount() {
        if (mDetails == null) {
            return 0;
        }
        return mDetails.getItemCount();
    }

    @Override
    public int getRefedRowCount() {
        return getCount();
    }

    @Override
    public TradeDataSource getRow(int position) {
        // Requires a prior non-null setDetails; the array is otherwise unallocated.
        if (mRows[position] == null) {
            mRows[position] = new MatchQueryItem(mDetails, position);
        }
        return mRows[position];
    }
}
