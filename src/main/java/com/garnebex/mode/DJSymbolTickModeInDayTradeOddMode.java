/*
 * Odd-lot variant of the tick list mode. It uses a SymbolQuoteDetail as the wrapper, picks the
 * OddPrice tick type for TW-exchange TW_STOCK symbols, and retitles the title bar once the base
 * view is built. Field IDs and names come straight from UIConfig without the base header
 * replacement, and quote tables never enable the list adapter.
 */
package com.garnebex.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodesymbol.R;
import com.garnebex.djmodesymbol.quote2.SymbolQuoteDetail;
import com.garnebex.djmodesymbol.quote2.SymbolTickDataWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJSymbolTickModeInDayTradeOddMode extends DJSymbolTickMode {

    private static final Logger logger = LoggerFactory.getLogger(DJSymbolTickMode.class);


    public DJSymbolTickModeInDayTradeOddMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DJSymbolTickModeInDayTradeOddMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View v = super.onCreateModeView(inflater, parent, attachToParent);
        // Runs after super so that the title view lookup has already happened; the text is set on
        // every call and is skipped when the layout has no title view.
        if (mTitleTextView != null) {
            mTitleTextView.setText(ThemeManager.getInstance().getUIText(R.string.string_symbol_tick_title_text_odd));
        }
        return v;
    }

    /**
     * Replaces the base price choice instead of extending it. For symbols outside TW-exchange
     * TW_STOCK, setTickID1 is not called here, and onDataEvent then forwards only ticks of
     * whatever type the wrapper holds.
     */
    @Override
    protected void selectPriceType() {
        if (mSymbolTickDataWrapper == null) {
            logger.error("mSymbolTickDataWrapper is null");
            return;
        }
        if (mSymbolInfo != null) {
            if(Exchange.TW == mSymbolInfo.getMarket() && MarketType.TW_STOCK == mSymbolInfo.getMarketType()){
                mSymbolTickDataWrapper.setTickID1(QuoteDataType.OddPrice);
            }
        } else {
            logger.error("mSymbolInfo is null");
        }

    }

    /**
     * Same as the base mapping but without the header-time replacement, so
     * mReplaceHeaderTimeToModeName has no effect in this mode.
     */
    @Override
    protected void applyUIConfig(int marketId, int typeId) {
        mTickListView.setFieldIds(mUIConfig.getSymbolTickIndexes(marketId,
                typeId));
        // 一般
        mTickFieldList = mUIConfig.getSymbolTickList(marketId, typeId);

        mTickListView.setFieldNames(mTickFieldList);
    }

    /**
     * Skips the base OddLotData update and the main-thread adapter decision; whenever the list
     * view exists, the adapter stays disabled.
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
