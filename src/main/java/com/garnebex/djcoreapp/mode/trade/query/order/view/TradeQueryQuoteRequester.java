/*
 * Loads pages of trade query data into the data entry. A full refresh takes its bounds from the
 * TradeQuerySizeProvider, and a range change takes them from the range it is given.
 */
package com.garnebex.djcoreapp.mode.trade.query.order.view;

import android.util.Pair;

import com.garnebex.djcoreapp.mode.trade.query.TradeQuerySizeProvider;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeQueryQuoteRequester extends OrderQueryView {

    private static final Logger logger = LoggerFactory.getLogger(TradeQueryQuoteRequester.class);

    /**
     * Supplies the min and max for refreshActiveRange and is read without a null check, so the
     * constructor needs a non-null provider.
     */
    protected TradeQuerySizeProvider mTradeQueryServiceListener;

    public TradeQueryQuoteRequester(TradeQuerySizeProvider tradeQueryServiceListener) {
        mTradeQueryServiceListener = tradeQueryServiceListener;
    }

    @Override
    public void refreshActiveRange() {
        if (mTradeDataEntry != null) {
            logger.info("requestQuoteData => {} ~ {}", mTradeQueryServiceListener.getMinSize(), mTradeQueryServiceListener.getMaxSize());
            mTradeDataEntry.loadPage(mQueryParam,
                    new Pair<Integer,Integer>(mTradeQueryServiceListener.getMinSize(),mTradeQueryServiceListener.getMaxSize()));
        }
    }

    @Override
    public void updateRange(ModeRange prevRange, ModeRange currRange) {
        // As OrderQueryView.updateRange: no active range (QuoteBaseView pausing its cache) loads nothing.
        if (mTradeDataEntry != null && prevRange != null) {
            logger.info("moveTo => {} ~ {}", prevRange.getStart(), prevRange.getEnd());
            // The page loaded spans prevRange's start to end; currRange is not read.
            mTradeDataEntry.loadPage(mQueryParam, new Pair<Integer,Integer>(prevRange.getStart(),prevRange.getEnd()));
        }
    }
}
