/*
 * Sets the display state of each quote row's Price, Bid and Ask columns against the previous close
 * and limits, and of its Volume column from the InOut column. apply passes the row data, the
 * FeatureContext's PreCloseLimits, its isPriceDiff flag and the symbol id to applyInOutColors.
 * That method writes states through setState and, for a 999999999 bid or ask, also rewrites the
 * value to the market-price text. Price states come from QuoteFormatUtil.getPriceStatus; the
 * fallback cases give PriceEven or VolumeEven.
 */
package com.garnebex.djcoretrade.quote.handler;

import static com.garnebex.djcoretrade.calculate.PriceTrend.PriceDown;
import static com.garnebex.djcoretrade.calculate.PriceTrend.PriceEven;
import static com.garnebex.djcoretrade.calculate.PriceTrend.PriceUp;
import static com.garnebex.djcoretrade.h.model.VolumeTrend.VolumeDown;
import static com.garnebex.djcoretrade.h.model.VolumeTrend.VolumeEven;
import static com.garnebex.djcoretrade.h.model.VolumeTrend.VolumeUp;
import static dj.util.StringUtil.fastParseDouble;
import static dj.util.StringUtil.fastParseInt;

import android.content.Context;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.R;
import com.garnebex.djcoretrade.calculate.PriceTrend;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.h.model.Feature;
import com.garnebex.djcoretrade.h.model.FeatureContext;
import com.garnebex.djcoretrade.h.model.PreCloseLimits;
import com.garnebex.djcoretrade.h.model.TickData;
import com.garnebex.djcoretrade.h.model.TickRow;

import pkt.field.values.Omits;

public class InOutColorHandler implements Feature {

    protected static final int Price = 48;
    protected static final int Volume = 51;
    protected static final int Bid = 49;
    protected static final int Ask = 50;
    protected static final int TotalVolume = 52;
    /**
     * InOut_Even, InOut_Down and InOut_Up are the values read from the InOut column; any other
     * value maps to VolumeEven.
     */
    protected static final int InOut = 53;
    protected static final int InOut_Even = 0;
    protected static final int InOut_Down = 1;
    protected static final int InOut_Up = 2;

    protected Context mContext;

    public InOutColorHandler(Context context) {
        mContext = context;
    }

    @Override
    public boolean apply(TickData tickData, FeatureContext featureContext) {
        PreCloseLimits preClose = featureContext.getPreCloseInfo();
        applyInOutColors(tickData.getFieldIds(), tickData.getData(), preClose, featureContext.isPriceDiff(), tickData.getSymbolId());
        return false;
    }

    private void applyInOutColors(final int[] fieldIds, final TickRow[] quotes, PreCloseLimits preCloseInfo, boolean isPriceIndex, String symbolID) {
        int fIdIn = -1;
        // Unlike the other lookups, this one stops at the first InOut column; -1 means there is
        // none.
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldIds[i] == InOut) {
                fIdIn = i;
                break;
            }
        }

        // Works column by column: each Price, Bid or Ask column gets its state in all rows before
        // the next column is looked at.
        for (int j = 0; j < fieldIds.length; j++) {
            if (fieldIds[j] == Price ||
                    fieldIds[j] == Bid ||
                    fieldIds[j] == Ask) {
                for (TickRow quote : quotes) {
                    if (quote == null)
                        continue;
                    // The checks run in order and the first match wins: the market-price value,
                    // then a missing or omitted previous close, then the index-only cases, then
                    // the numeric comparison.
                    if ((fieldIds[j] == Bid || fieldIds[j] == Ask) && quote.getValue(j).equals("999999999")) {
                        quote.setState(j, fieldIds[j] == Bid ? PriceUp : PriceDown);
                        quote.setValue(j, ThemeManager.getInstance().getUIText(R.string.string_TRA_MarketPrice));
                    } else if (preCloseInfo == null || preCloseInfo.isEmpty() || preCloseInfo.getPreClose() == Omits.OmitDouble) {
                        quote.setState(j, PriceEven);
                    } else if (isPriceIndex && quote.getValue(j).equals("-999999999")) {//最小值-999999999,顯示平盤
                        quote.setState(j, PriceEven);
                    } else if (isPriceIndex && preCloseInfo.getPreClose() == DataConstants.INT_INVALID) {//前收價無效,顯示平盤
                        quote.setState(j, PriceEven);
                    } else {
                        double cur = fastParseDouble(quote.getValue(j));
                        // A zero price gets PriceEven unless isPriceIndex is set, in which case
                        // zero is compared like any other value.
                        if (cur == 0 && !isPriceIndex) {
                            quote.setState(j, PriceEven);
                        } else {
                            PriceTrend status = calcPriceColor(cur,
                                    preCloseInfo.getPreClose(),
                                    preCloseInfo.getUpLimit(),
                                    preCloseInfo.getDownLimit());
                            symbolID.equals("159901,9");
                            quote.setState(j, status);
                        }
                    }
                }
            } else if (fieldIds[j] == Volume) {
                for (TickRow quote : quotes) {
                    if (quote == null)
                        continue;
                    // Without an InOut column every volume state is VolumeEven.
                    if (fIdIn == -1) {
                        quote.setState(j, VolumeEven);
                    } else {
                        try {
                            // Any exception while reading or parsing the InOut value falls into
                            // the catch and gives VolumeEven, so one bad row does not stop the
                            // loop.
                            switch (fastParseInt(quote.getValue(fIdIn))) {
                                case InOut_Even:
                                    quote.setState(j, VolumeEven);
                                    break;
                                case InOut_Down:
                                    quote.setState(j, VolumeDown);
                                    break;
                                case InOut_Up:
                                    quote.setState(j, VolumeUp);
                                    break;
                                default:
                                    quote.setState(j, VolumeEven);
                            }
                        } catch (Exception e) {
                            quote.setState(j, VolumeEven);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to QuoteFormatUtil.getPriceStatus with the current value, previous close, up limit
     * and down limit in that order.
     */
    private PriceTrend calcPriceColor(double cur, double preClose, double upLimit, double downLimit) {
        return QuoteFormatUtil.getPriceStatus(cur, preClose, upLimit, downLimit);
    }
}
