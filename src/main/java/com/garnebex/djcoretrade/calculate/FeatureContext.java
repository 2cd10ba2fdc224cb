/*
 * Holds the per-symbol settings that feature processors read while a chain runs. These are the
 * spread, the precision and market type taken from the symbol details, two mode flags, and the
 * reference prices. The reference prices are the only member that can be replaced after
 * construction.
 */
package com.garnebex.djcoretrade.calculate;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.spread.Spread;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FeatureContext {

    private Spread mSpread;
    private int mDp;
    private MarketType mSt;
    private boolean mIsPriceDiff = false;
    private boolean mIsPreMarket = false;
    private StockDetail mSymbolInfo;
    /**
     * Starts as a ReferencePrices built from six nulls, so getReferencePrices returns an object
     * rather than null until a caller replaces it.
     */
    private ReferencePrices mReferencePrices = new ReferencePrices(null, null, null, null, null, null);

    /**
     * The symbol info must be non-null, since precision and market type are read from it here.
     * Precision is copied as an int, so a later change on the StockDetail does not reach
     * getDecimalPlaces.
     */
    public FeatureContext(Spread spread, boolean isPriceDiff, boolean isPreMarket, StockDetail mSymbolInfo) {
        this.mSpread = spread;
        this.mDp = mSymbolInfo.getPrecision();
        this.mSt = mSymbolInfo.getMarketType();
        this.mIsPriceDiff = isPriceDiff;
        this.mIsPreMarket = isPreMarket;
        this.mSymbolInfo = mSymbolInfo;
    }

    public int getDecimalPlaces() {
        return mDp;
    }

    /**
     * Returns the market type copied from the symbol info at construction.
     */
    public MarketType getTradeStatus() {
        return mSt;
    }

    /** The reference levels set for this symbol; all unknown until setReferencePrices. */
    public ReferencePrices getReferencePrices() {
        return mReferencePrices;
    }

    public void setReferencePrices(ReferencePrices referencePrices) {
        mReferencePrices = referencePrices;
    }

    public Spread getSpread() {
        return mSpread;
    }

    /** The value as the spread formats it; without a spread it is rounded half-up to the decimal places. */
    public String formatBySpread(BigDecimal value, int decimalPlaces) {
        // The value must be non-null. With a spread it is first converted to double, so digits
        // beyond double precision can be lost. Without a spread, for example, 1.235 with 2 places
        // gives "1.24", and toPlainString keeps exponent notation out of the text.
        return mSpread != null ? mSpread.format(value.doubleValue(), decimalPlaces) : value.setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString();
    }

    public boolean isPriceDiff() {
        return mIsPriceDiff;
    }

    public boolean isPreMarket() {
        return mIsPreMarket;
    }

    public StockDetail getSymbolInfo(){
        return mSymbolInfo;
    }
}
