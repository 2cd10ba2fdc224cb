/*
 * Simulated variant of the tick list mode that keeps the base wrapper class but picks a simulated
 * tick type and uses the simulated UIConfig field lists. Quote tables never enable the list
 * adapter, and the base header replacement is not applied.
 */
package com.garnebex.mode;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.quote.QuoteTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJSymbolTickModeSimulate extends DJSymbolTickMode {

    private static final Logger logger = LoggerFactory.getLogger(DJSymbolTickMode.class);

    public DJSymbolTickModeSimulate(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public DJSymbolTickModeSimulate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the base price choice and picks the tick type from the market type's version code;
     * with no symbol info, nothing is set and an error is logged.
     */
    @Override
    protected void selectPriceType() {
        if (mSymbolTickDataWrapper == null) {
            logger.error("mSymbolTickDataWrapper is null");
            return;
        }
        if (mSymbolInfo != null) {
            int quote = mSymbolInfo.getMarketType().getVersionCode();
            // A version code of 6 or 9 selects Simulate, and any other value selects Simulate2.
            if (quote == 6 || quote == 9) {
                mSymbolTickDataWrapper.setTickID1(QuoteDataType.Simulate);
            } else {
                mSymbolTickDataWrapper.setTickID1(QuoteDataType.Simulate2);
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

}
