/*
 * Supplies holding-detail rows to a paged quote list. setDetails stores a DetailsResult and a row
 * cache sized to its item count. getRow wraps each row index in a HoldingDetailInfo the first time
 * that row is asked for and reuses it afterwards.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding;

import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.response.DetailsResult;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;

/**
 * @brief 持倉明細的轉接器
 */
public class HoldingDetailAdapter extends PagedRowSource {

    private DetailsResult mDetails;
    /**
     * Holds one slot per detail item, filled lazily by getRow. Every setDetails replaces it with a
     * fresh empty array, so rows from an earlier result are not reused.
     */
    private HoldingDetailInfo[] mRows;

    /**
     * @brief 設定持倉明細的內容
     * @param details 持倉明細的內容
     */
    public void setDetails(final DetailsResult details) {
        // A null result is ignored, so the previous details and cached rows stay in place.
        if (null == details)
            return;

        mDetails = details;
        mRows = new HoldingDetailInfo[this.getCount()];
    }

    //====================================================================================
    // override PagedRowSource::getCount
    //====================================================================================
    @Override
    public int getCount() {
        return null == mDetails ? 0 : mDetails.getItemCount();
    }

    //====================================================================================
    // override PagedRowSource::getRefedRowCount
    //====================================================================================
    @Override
    public int getRefedRowCount() {
        return this.getCount();
    }

    //====================================================================================
    // override PagedRowSource::getRow
    //====================================================================================
    @Override
    public TradeDataSource getRow(int rowIndex) {
        // rowIndex must lie in 0 to getCount()-1, and setDetails must have been called with
        // non-null details first.
        if (null == mRows[rowIndex])
            mRows[rowIndex] = new HoldingDetailInfo(mDetails, rowIndex);

        return mRows[rowIndex];
    }
}
