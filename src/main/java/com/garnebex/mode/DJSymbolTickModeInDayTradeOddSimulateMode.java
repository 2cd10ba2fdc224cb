/*
 * Simulated odd-lot variant of the tick list mode. It builds a SymbolQuoteDetail wrapper, selects
 * the Odd_Simulate tick type for TW-exchange TW_STOCK symbols, and takes field IDs and names from
 * the simulated UIConfig lists. Quote tables never enable the list adapter, and the base header
 * replacement is not applied.
 */
package com.garnebex.mode;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djmodesymbol.quote2.SymbolQuoteDetail;
import com.garnebex.djmodesymbol.quote2.SymbolTickDataWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJSymbolTickModeInDayTradeOddSimulateMode extends DJSymbolTickMode {

    private static final Logger logger = LoggerFactory.getLogger(DJSymbolTickMode.class);

    public DJSymbolTickModeInDayTradeOddSimulateMode(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public DJSymbolTickModeInDayTradeOddSimulateMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the base price choice: only TW-exchange TW_STOCK symbols get Odd_Simulate, and any
     * other symbol gets no setTickID1 call here. The selected type is the one onDataEvent matches
     * incoming ticks against.
     */
    @Override
    protected void selectPriceType() {
        if (mSymbolTickDataWrapper == null) {
            logger.error("mSymbolTickDataWrapper is null");
            return;
        }
        if (mSymbolInfo != null) {
            if(Exchange.TW == mSymbolInfo.getMarket() && MarketType.TW_STOCK == mSymbolInfo.getMarketType()){
                mSymbolTickDataWrapper.setTickID1(QuoteDataType.Odd_Simulate);
            }
        } else {
            logger.error("mSymbolInfo is null");
        }

    }

    /**
     * Uses the simulated index and name lists instead of the regular ones, and leaves the header
     * names unchanged.
     */
    @Override
    protected void applyUIConfig(int marketId, int typeId) {
        mTickListView.setFieldIds(mUIConfig.getSimulatedSymbolTickIndexes(marketId,
                typeId));
        // 一般
        mTickFieldList = mUIConfig.getSimulatedSymbolTickList(marketId, typeId);

        mTickListView.setFieldNames(mTickFieldList);
    }

    /**
     * Skips the base OddLotData update; whenever the list view exists, the adapter stays disabled.
     */
    @Override
    protected void onQuoteData(QuoteTable quoteTable) {
        if (mTickListView != null) {
            mTickListView.setAdapterEnabled(false);
        }

    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }


    @Override
    protected void onSymbolIDChange(String symbolId, String listID, String source) {
        super.onSymbolIDChange(symbolId, listID, source);
    }

    /**
     * Every load in this mode builds a SymbolQuoteDetail in place of the base wrapper.
     */
    @Override
    protected SymbolTickDataWrapper createTickDataWrapper() {
        return new SymbolQuoteDetail(mContext, mHost.SymbolSvc());
    }
}
