/*
 * Loads pages of trade query results through the inherited mTradeDataEntry. refreshActiveRange
 * takes the row range from the TradeQuerySizeProvider given to the constructor, and updateRange
 * takes it from the first range it is passed. Both do nothing while mTradeDataEntry is null.
 */
package com.garnebex.djcoreapp.mode.trade.query.match.view;

import android.util.Pair;

import com.garnebex.djcoreapp.mode.trade.query.TradeQuerySizeProvider;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchQueryView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeQueryQuoteRequester extends OrderMatchQueryView {
    private static final Logger logger = LoggerFactory.getLogger(TradeQueryQuoteRequester.class);

    protected TradeQuerySizeProvider mTradeQueryServiceListener;

    public TradeQueryQuoteRequester(TradeQuerySizeProvider providerListener) {
        mTradeQueryServiceListener = providerListener;
    }

    @Override
    public void refreshActiveRange(){
        if(mTradeDataEntry != null){
            // The provider is read twice, once for the log and once for the request, so it must be
            // non-null here and should give the same sizes both times.
            logger.info("requestQuoteData => {} ~ {}", mTradeQueryServiceListener.getMinSize(), mTradeQueryServiceListener.getMaxSize());
            mTradeDataEntry.loadPage(mQueryParam, new Pair<Integer, Integer>(mTradeQueryServiceListener.getMinSize(), mTradeQueryServiceListener.getMaxSize()));
        }
    }

    /**
     * Only the first range is used. The second is ignored; no first range (QuoteBaseView pausing
     * its cache) loads nothing, as in the order list's requester.
     */
    @Override
    public void updateRange(ModeRange modeRange, ModeRange modeRange2) {
        if(mTradeDataEntry != null && modeRange != null){
            logger.info("moveTo => {} ~ {}", modeRange.getStart(), modeRange.getEnd());
            mTradeDataEntry.loadPage(mQueryParam, new Pair<Integer, Integer>(modeRange.getStart(), modeRange.getEnd()));
        }
    }
}
