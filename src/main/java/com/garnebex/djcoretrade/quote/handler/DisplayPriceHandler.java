/*
 * Builds the display cells of each quote row from its Price, Bid, Ask, Volume and TotalVolume
 * columns, then overrides some of them with dashes or a market-price label. apply runs three
 * passes over the same rows in a fixed order: setDisplayedFields fills the cells from the raw
 * values, fillEmptyQuotes blanks Price and Volume on simulated ticks, and applyNoPriceDashes
 * replaces zero, sentinel or 999999999 values. Each pass writes into the DisplayData from
 * getFeatureData, so a later pass wins over an earlier one. The volume cells read m_sResizeVolume
 * and m_sResizeTotalVolume, which the volume handlers in this package fill.
 */
package com.garnebex.djcoretrade.quote.handler;

import static com.garnebex.djcoretrade.calculate.PriceTrend.PriceDown;
import static com.garnebex.djcoretrade.calculate.PriceTrend.PriceEven;
import static com.garnebex.djcoretrade.calculate.PriceTrend.PriceUp;
import static com.garnebex.djcoretrade.h.model.VolumeTrend.VolumeEven;
import static dj.util.StringUtil.fastParseDouble;

import android.content.Context;

import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.R;
import com.garnebex.djcoretrade.calculate.PriceTrend;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.h.model.DisplayData;
import com.garnebex.djcoretrade.h.model.Feature;
import com.garnebex.djcoretrade.h.model.FeatureContext;
import com.garnebex.djcoretrade.h.model.TextCell;
import com.garnebex.djcoretrade.h.model.TickData;
import com.garnebex.djcoretrade.h.model.TickRow;
import com.garnebex.djcoretrade.h.model.VolumeCell;

public class DisplayPriceHandler implements Feature {

    /**
     * Field ids compared with tickData.getFieldIds() to find each column's index; the same values
     * appear in the other handlers of this package.
     */
    protected static final int Price = 48;
    protected static final int Volume = 51;
    protected static final int Bid = 49;
    protected static final int Ask = 50;
    protected static final int TotalVolume = 52;
    private Context mContext;

    public DisplayPriceHandler(Context context) {
        mContext = context;
    }

    @Override
    public boolean apply(TickData tickData, FeatureContext featureContext) {
        // Must run first: the two later passes only overwrite cells created here, and leave them
        // as built here when no override applies.
        setDisplayedFields(tickData.getFieldIds(), tickData.getData());
        fillEmptyQuotes(tickData.getTickId(), tickData.getFieldIds(), tickData.getData());
        applyNoPriceDashes(featureContext.isPriceDiff(), tickData.getFieldIds(), tickData.getData());
        return true;
    }

    private void setDisplayedFields(final int[] fieldIds, final TickRow[] quotes) {
        int fIdxBid = -1;
        int fIdxAsk = -1;
        int fIdxVolume = -1;
        int fIdxTotalVolume = -1;
        int fIdxPrice = -1;

        // Maps each wanted id to its column; -1 means the column is absent, and if an id appears
        // twice the later column wins.
        for (int j = 0; j < fieldIds.length; j++) {
            if (fieldIds[j] == Price) fIdxPrice = j;
            if (fieldIds[j] == Volume) fIdxVolume = j;
            if (fieldIds[j] == Bid) fIdxBid = j;
            if (fieldIds[j] == Ask) fIdxAsk = j;
            if (fieldIds[j] == TotalVolume) fIdxTotalVolume = j;
        }

        // Null rows in the data array are skipped, so the array may hold gaps.
        for (TickRow quote : quotes) {
            if (quote == null)
                continue;
            DisplayData data = quote.getFeatureData();
            if (fIdxBid != -1)
                data.m_disaplayedBid = new TextCell(quote.getValue(fIdxBid), quote.getFeature(fIdxBid));
            if (fIdxAsk != -1)
                data.m_disaplayedAsk = new TextCell(quote.getValue(fIdxAsk), quote.getFeature(fIdxAsk));
            // The volume cell shows the resized string from DisplayData, not the raw column value,
            // and takes its state from the Volume column's up/down state.
            if (fIdxVolume != -1)
                data.m_disaplayedVolume = new VolumeCell(data.m_sResizeVolume, quote.getUpDownState(fIdxVolume));
            // Total volume carries no trend, so its cell is always VolumeEven.
            if (fIdxTotalVolume != -1)
                data.m_disaplayedTotalVolume = new VolumeCell(data.m_sResizeTotalVolume, VolumeEven);
            if (fIdxPrice != -1)
                data.m_disaplayedPrice = new TextCell(quote.getValue(fIdxPrice), quote.getFeature(fIdxPrice));
        }

    }

    private void fillEmptyQuotes(int tickType, final int[] fieldIds, final TickRow[] quotes) {
        // Only simulated ticks are touched; for any other tick type the cells from
        // setDisplayedFields stay as they are.
        if (tickType != QuoteDataType.Simulate.getVersionCode()) {
            return;
        }
        int fIdxPrice = -1;
        int fIdxVolume = -1;
        for (int j = 0; j < fieldIds.length; j++) {
            if (fieldIds[j] == Price) fIdxPrice = j;
            if (fieldIds[j] == Volume) fIdxVolume = j;
        }
        // Both columns are needed, because a row is blanked only when price and volume are both
        // zero.
        if (fIdxPrice == -1 || fIdxVolume == -1)
            return;
        for (TickRow quote : quotes) {
            if (quote == null)
                continue;
            // For example, price "0" with volume "0" gives "-" cells with even states, while price
            // "0" with volume "5" keeps the cells built earlier.
            if (fastParseDouble(quote.getValue(fIdxPrice)) == 0 &&
                    fastParseDouble(quote.getValue(fIdxVolume)) == 0) {
                DisplayData data = quote.getFeatureData();
                data.m_disaplayedPrice = new TextCell("-", PriceEven);
                data.m_disaplayedVolume = new VolumeCell("-", VolumeEven);
            }
        }
    }

    private void applyNoPriceDashes(boolean isPriceIndex, final int[] fieldIds, final TickRow[] quotes) {
        int fIdxBid = -1;
        int fIdxAsk = -1;
        int fIdxPrice = -1;
        for (int j = 0; j < fieldIds.length; j++) {
            if (fieldIds[j] == Bid) fIdxBid = j;
            if (fieldIds[j] == Ask) fIdxAsk = j;
            if (fieldIds[j] == Price) fIdxPrice = j;
        }
        // With none of the three columns present there is nothing to override.
        if (fIdxAsk == -1 && fIdxBid == -1 && fIdxPrice == -1)
            return;

        for (TickRow quote : quotes) {
            if (quote == null)
                continue;
            // Ask
            if (fIdxAsk != -1) {
                DisplayData data = quote.getFeatureData();
                // The column's own trend is kept for the dash case, so a dashed cell keeps the
                // state of the raw value.
                PriceTrend trend = quote.getFeature(fIdxAsk);
                String askValue = null;
                PriceTrend askState = trend;
                // The value 999999999 is shown as the themed market-price text, and an ask in this
                // case is forced to PriceDown.
                if (quote.getValue(fIdxAsk).equals("999999999")) {
                    askValue = ThemeManager.getInstance().getUIText(R.string.string_TRA_MarketPrice);
                    askState = PriceDown;
                } else {
                    try {
                        // Zero becomes a dash only when isPriceIndex is false; when it is true,
                        // zero is a real value and only a minimum sentinel is dashed. For example
                        // Ask "0" with isPriceIndex false shows "-", but with it true the earlier
                        // cell with the raw value stays.
                        if (fastParseDouble(quote.getValue(fIdxAsk)) == 0 && !isPriceIndex) {
                            askValue = "-";
                        } else if (isPriceIndex && QuoteFormatUtil.isMinSentinel(quote.getValue(fIdxAsk))) {
                            askValue = "-";
                        } else {
                            askValue = null;
                        }
                    }catch(NumberFormatException e) {}
                }
                if (askValue!=null) {
                    data.m_disaplayedAsk = new TextCell(askValue, askState);
                }
            }
            // Bid
            if (fIdxBid != -1) {
                DisplayData data = quote.getFeatureData();
                PriceTrend trend = quote.getFeature(fIdxBid);
                String bidValue = null;
                PriceTrend bidState = trend;
                // Same rules as the ask, except that a market-price bid is forced to PriceUp
                // instead of PriceDown.
                if (quote.getValue(fIdxBid).equals("999999999")) {
                    bidValue = ThemeManager.getInstance().getUIText(R.string.string_TRA_MarketPrice);
                    bidState = PriceUp;
                } else {
                    try {
                        if (fastParseDouble(quote.getValue(fIdxBid)) == 0 && !isPriceIndex) {
                            bidValue = "-";
                        } else if (isPriceIndex && QuoteFormatUtil.isMinSentinel(quote.getValue(fIdxBid))) {
                            bidValue = "-";
                        } else {
                            bidValue = null;
                        }
                    }catch(NumberFormatException e) {}
                }
                if (bidValue!=null)
                    data.m_disaplayedBid = new TextCell(bidValue, bidState);
            }
            // Price
            if (fIdxPrice != -1) {
                DisplayData data = quote.getFeatureData();
                // Price has no market-price case; only the zero and minimum-sentinel rules apply,
                // with the same handling of parse failures.
                PriceTrend trend = quote.getFeature(fIdxPrice);
                String priceValue = null;
                PriceTrend priceState = trend;
                try {
                    if (fastParseDouble(quote.getValue(fIdxPrice)) == 0 && !isPriceIndex) {
                        priceValue = "-";
                    } else if (isPriceIndex && QuoteFormatUtil.isMinSentinel(quote.getValue(fIdxPrice))) {
                        priceValue = "-";
                    }else {
                        priceValue = null;
                    }
                }catch( NumberFormatException e) {}
                if (priceValue !=null){
                    data.m_disaplayedPrice = new TextCell(priceValue, priceState);
                }
            }
        }
    }
}
