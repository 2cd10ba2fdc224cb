/*
 * Colors and flags the quote fields of a foreign symbol: a status index read from field 30032 is
 * copied onto fields 30026 and 849. Then prices are compared with the reference in 850 and the
 * limits in 853 and 854. process drives every step: each stage writes the QuoteValue from
 * ensureQuoteField first, then mirrors its value and color into the display Field from getField2,
 * creating that Field when absent. calcPriceField colors the five bid and five ask levels and
 * resets their updown bits. Only afterwards does updateMatchFlags set bits 1, 2 and 4 on levels
 * whose text equals selected prices, so the order of these calls matters.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.PriceTrend;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

/**
 * Holds the level field ids and the settle state of the last processed quote; the state is
 * overwritten on every foreign quote passed to process.
 */
public class BidAskCalculator implements FeatureProcessor {

    /**
     * Field ids of the five bid and five ask levels; calcPriceField colors them and
     * updateMatchFlags scans them, both walking the arrays in this order.
     */
    private static final int[] BID_FIELDS = {831, 830, 829, 828, 827};
    private static final int[] ASK_FIELDS = {841, 840, 839, 838, 837};
    /**
     * Used as the upper and lower limit when field 853 or 854 is blank, so a quote without limits
     * is still classified against a very wide range.
     */
    private static final double UPLIMIT = 999999999D;
    private static final double DOWNLIMIT = -999999999D;

    /**
     * Replaced from quote.getDataSource() in process and copied only into the PriceField of 30022.
     */
    private SettleState mSettleState;
    /**
     * Point at the static arrays; the same arrays are handed to calcPriceField and scanned by
     * updateMatchFlags.
     */
    private int[] mCalcBidFields;
    private int[] mCalcAskFields;

    public BidAskCalculator() {
        mSettleState = SettleState.Normal;
        mCalcBidFields = BID_FIELDS;
        mCalcAskFields = ASK_FIELDS;
    }

    @Override
    public void process(SymbolQuoteTable quote, FeatureContext context) {
        StockDetail tableSymbol = quote.getConfig();
        // Only symbols with a config that reports isForeign are processed; anything else returns
        // with the quote untouched.
        if (tableSymbol == null) {
            return;
        }
        if (!tableSymbol.isForeign()) {
            return;
        }

        mSettleState = quote.getDataSource();

        // The status icon index derived from 30032 becomes the color of 30026; the QuoteValue is
        // written before the display field so that both carry the same value and color.
        int status = QuoteFormatUtil.getStatusIconIndex(quote.ensureQuoteField(30032).getFieldValue());
        {
            QuoteValue v = quote.ensureQuoteField(30026);
            v.setFieldColor(status);
            Field fv = quote.getField2(30026);
            if (fv == null) {
                fv = new ColorTextField();
                quote.setField(30026, fv);
            }
            fv.value = v.getFieldValue();
            fv.color = v.getFieldColor();
        }

        // Read again from 30032 and applied to 849 in the same way as for 30026.
        status = QuoteFormatUtil.getStatusIconIndex(quote.ensureQuoteField(30032).getFieldValue());
        {
            QuoteValue v = quote.ensureQuoteField(849);
            v = v == null ? new QuoteValue() : v;
            v.setFieldColor(status);
            Field fv = quote.getField2(849);
            if (fv == null) {
                fv = new ColorTextField();
                quote.setField(849, fv);
            }
            fv.value = v.getFieldValue();
            fv.color = v.getFieldColor();
        }

        double upLimit;
        double downLimit;

        // The reference price comes from 850, the upper limit from 853 and the lower limit from
        // 854; an absent field leaves its string at the initial value.
        String sRef = "";
        String sValue = "";
        String sRefPrice;
        {
            Field f = quote.getField2(850);
            if (f != null) {
                sRef = f.value;
            }
            f = quote.getField2(853);
            if (f != null) {
                sValue = f.value;
            }
            sRefPrice = "";
            f = quote.getField2(854);
            if (f != null) {
                sRefPrice = f.value;
            }
        }
        // With a reference price, levels and trade prices are colored against it; without one, the
        // else branch only refreshes the match flags.
        if (!QuoteFormatUtil.isBlankValue(sRef)) {
            double ref = Double.parseDouble(sRef);

            // Example: 853 blank and 854 holding 9.5 give upLimit 999999999 and downLimit 9.5.
            upLimit = !QuoteFormatUtil.isBlankValue(sValue) ? Double.parseDouble(sValue)
                    : UPLIMIT;
            downLimit = !QuoteFormatUtil.isBlankValue(sRefPrice) ? Double.parseDouble(sRefPrice)
                    : DOWNLIMIT;

            {
                // Fields 30023 and 30024 are derived from price 30022 against ref: 30023 uses the
                // change direction and 30024 the plain price direction. Both go through
                // updatePriceChangeField, which leaves a field untouched when its own value is
                // blank.
                String sPrice = quote.ensureQuoteField(30022).getFieldValue();
                if (!QuoteFormatUtil.isBlankValue(sPrice)) {
                    double price = Double.parseDouble(sPrice);
                    PriceChangeField fv;
                    QuoteValue f;
                    {
                        f = quote.ensureQuoteField(30023);
                        updatePriceChangeField(f, ref, price, true);
                        fv = (PriceChangeField) quote.getField2(30023);
                        if (fv == null) {
                            fv = new PriceChangeField();
                            quote.setField(30023, fv);
                        }
                    }
                    // The mirror runs even when updatePriceChangeField returned early, so the
                    // display field then receives the unchanged QuoteValue.
                    fv.value = f.getFieldValue();
                    fv.color = f.getFieldColor();
                    fv.updownState = f.getFieldUpdown();
                    {
                        f = quote.ensureQuoteField(30024);
                        updatePriceChangeField(f, ref, price, false);
                        fv = (PriceChangeField) quote.getField2(30024);
                        if (fv == null) {
                            fv = new PriceChangeField();
                            quote.setField(30024, fv);
                        }
                    }
                    fv.value = f.getFieldValue();
                    fv.color = f.getFieldColor();
                    fv.updownState = f.getFieldUpdown();
                }
            }

            // Levels are colored before the match flags below are set, because calcPriceField
            // resets each colored level's updown to 0 and would wipe the flags if it ran later.
            calcPriceField(true, mCalcBidFields, quote, context, ref, upLimit, downLimit);
            calcPriceField(false, mCalcAskFields, quote, context, ref, upLimit, downLimit);

            {
                Field first = quote.getField2(30022);
                if (first != null) {
                    String sPrice = first.value;
                    // Each of the five blocks skips a blank price, or the minimum sentinel when
                    // the context is in price-diff mode; && binds tighter than ||, so a blank
                    // value is skipped in either mode.
                    if (context.isPriceDiff() && QuoteFormatUtil.isMinSentinel(sPrice)
                            || QuoteFormatUtil.isBlankValue(sPrice)) {
                        // ignore
                    } else {
                        sRef = sPrice;
                        // classifyPrice reads the QuoteValue rather than first.value; a blank
                        // QuoteValue gives null, which leaves color and direction as they were
                        // while the match flags are still updated.
                        PriceTrend result = classifyPrice(quote, 30022, ref, upLimit, downLimit);
                        QuoteValue fv =
                                quote.ensureQuoteField(30022);
                        if (result != null) {
                            fv.setFieldUpdown(result.getUpDown());
                            fv.setFieldColor(result.getValue());
                            PriceField fv2 = (PriceField) quote.getField2(30022);
                            if (fv2 == null) {
                                fv2 = new PriceField();
                                quote.setField(30022, fv2);
                            }
                            fv2.value = fv.getFieldValue();
                            fv2.color = fv.getFieldColor();
                            // Only 30022 receives the settle state; 866 and 848 below copy value
                            // and color only.
                            fv2.settleState = mSettleState;
                        }
                        // Mask 1 is shared by 30022, 866 and 848, and each call clears the bit on
                        // every level that does not match. The last non-skipped of the three
                        // therefore decides which levels keep bit 1. Example: 30022 is 10.5 and
                        // 848 is 10.4; after both calls only levels reading 10.4 carry bit 1.
                        updateMatchFlags(quote, sRef, 1);
                    }
                }
            }
            {
                Field first = quote.getField2(866);
                if (first != null) {
                    String sPrice = first.value;
                    if (context.isPriceDiff() && QuoteFormatUtil.isMinSentinel(sPrice)
                            || QuoteFormatUtil.isBlankValue(sPrice)) {
                        // ignore
                    } else {
                        sRef = sPrice;
                        PriceTrend result = classifyPrice(quote, 866, ref, upLimit, downLimit);
                        QuoteValue fv =
                                quote.ensureQuoteField(866);
                        if (result != null) {
                            fv.setFieldUpdown(result.getUpDown());
                            fv.setFieldColor(result.getValue());
                            PriceField fv2 = (PriceField) quote.getField2(866);
                            if (fv2 == null) {
                                fv2 = new PriceField();
                                quote.setField(866, fv2);
                            }
                            fv2.value = fv.getFieldValue();
                            fv2.color = fv.getFieldColor();
                        }
                        updateMatchFlags(quote, sRef, 1);
                    }
                }
            }
            {
                Field first = quote.getField2(848);
                if (first != null) {
                    String sPrice = first.value;
                    if (context.isPriceDiff() && QuoteFormatUtil.isMinSentinel(sPrice)
                            || QuoteFormatUtil.isBlankValue(sPrice)) {
                        // ignore
                    } else {
                        sRef = sPrice;
                        PriceTrend result = classifyPrice(quote, 848, ref, upLimit, downLimit);
                        QuoteValue fv = quote.ensureQuoteField(848);
                        if (result != null) {
                            fv.setFieldUpdown(result.getUpDown());
                            fv.setFieldColor(result.getValue());
                            PriceField fv2 = (PriceField) quote.getField2(848);
                            if (fv2 == null) {
                                fv2 = new PriceField();
                                quote.setField(848, fv2);
                            }
                            fv2.value = fv.getFieldValue();
                            fv2.color = fv.getFieldColor();
                        }
                        updateMatchFlags(quote, sRef, 1);
                    }
                }
            }
            {
                Field first = quote.getField2(851);
                if (first != null) {
                    String sPrice = first.value;
                    if (context.isPriceDiff() && QuoteFormatUtil.isMinSentinel(sPrice)
                            || QuoteFormatUtil.isBlankValue(sPrice)) {
                        // ignore
                    } else {
                        sRef = sPrice;
                        PriceTrend result = classifyPrice(quote, 851, ref, upLimit, downLimit);
                        QuoteValue fv = quote.ensureQuoteField(851);
                        if (result != null) {
                            fv.setFieldUpdown(result.getUpDown());
                            fv.setFieldColor(result.getValue());
                            // Unlike the blocks above, 851 and 852 take their display field from
                            // ensureField, so no PriceField is created for them here.
                            Field fv2 = quote.ensureField(851);
                            fv2.value = fv.getFieldValue();
                            fv2.color = fv.getFieldColor();
                        }
                        // 851 owns bit 2 and 852 owns bit 4, so these flags do not interfere with
                        // bit 1 or with each other.
                        updateMatchFlags(quote, sRef, 2);
                    }
                }
            }
            {
                Field first = quote.getField2(852);
                if (first != null) {
                    String sPrice = first.value;
                    if (context.isPriceDiff() && QuoteFormatUtil.isMinSentinel(sPrice)
                            || QuoteFormatUtil.isBlankValue(sPrice)) {
                        // ignore
                    } else {
                        sRef = sPrice;
                        PriceTrend result = classifyPrice(quote, 852, ref, upLimit, downLimit);
                        QuoteValue fv = quote.ensureQuoteField(852);
                        if (result != null) {
                            fv.setFieldUpdown(result.getUpDown());
                            fv.setFieldColor(result.getValue());
                            Field fv2 = quote.ensureField(852);
                            fv2.value = fv.getFieldValue();
                            fv2.color = fv.getFieldColor();
                        }
                        updateMatchFlags(quote, sRef, 4);
                    }
                }
            }
        } else {
            {
                // Without a reference nothing is colored and calcPriceField does not run, so
                // levels keep their previous updown bits. Only bits for 30022, 851 and 852 are
                // adjusted here; 866 and 848 take no part.
                Field fv = quote.getField2(30022);
                if (fv != null) {
                    String sPrice = fv.value;
                    if (context.isPriceDiff() && QuoteFormatUtil.isMinSentinel(sPrice)
                            || QuoteFormatUtil.isBlankValue(sPrice)) {
                    } else {
                        updateMatchFlags(quote, sPrice, 1);
                    }
                }
            }
            {
                Field fv = quote.getField2(851);
                if (fv != null) {
                    String sPrice = fv.value;
                    if (context.isPriceDiff() && QuoteFormatUtil.isMinSentinel(sPrice)
                            || QuoteFormatUtil.isBlankValue(sPrice)) {
                    } else {
                        updateMatchFlags(quote, sPrice, 2);
                    }
                }
            }
            {
                Field fv = quote.getField2(852);
                if (fv != null) {
                    String sPrice = fv.value;
                    if (context.isPriceDiff() && QuoteFormatUtil.isMinSentinel(sPrice)
                            || QuoteFormatUtil.isBlankValue(sPrice)) {
                    } else {
                        updateMatchFlags(quote, sPrice, 4);
                    }
                }
            }
        }
    }

    /**
     * Classifies the stored QuoteValue of fieldId against ref and the limits through
     * QuoteFormatUtil.getPriceStatus. It returns null when that value is blank, so callers leave
     * color and direction unchanged. Double.valueOf throws NumberFormatException on non-numeric
     * text.
     */
    private PriceTrend classifyPrice(SymbolQuoteTable q, int fieldId, double ref, double upLimit,
                                     double downLimit) {
        QuoteValue st = q.ensureQuoteField(fieldId);
        String value = st.getFieldValue();
        if (QuoteFormatUtil.isBlankValue(value)) {
            return null;
        }
        return QuoteFormatUtil.getPriceStatus(Double.valueOf(value), ref, upLimit, downLimit);
    }

    /**
     * Sets color and updown of a change field from price versus ref. isUpDown picks
     * getPriceChangeDirection, used for 30023, or getPriceDirection, used for 30024. A blank value
     * returns before any change, so the field keeps its earlier color and state.
     */
    private void updatePriceChangeField(QuoteValue ds, double ref, double price, boolean isUpDown) {
        String value = ds.getFieldValue();
        if (QuoteFormatUtil.isBlankValue(value)) {
            return;
        }
        PriceTrend result;
        if (isUpDown) {
            result = QuoteFormatUtil.getPriceChangeDirection(price, ref);
        } else {
            result = QuoteFormatUtil.getPriceDirection(price, ref);
        }
        // the value is stored unsigned, the direction goes into the updown state
        ds.setFieldValue(value.charAt(0) == '-' ? value.substring(1) : value);
        ds.setFieldColor(result.getValue());
        ds.setFieldUpdown(result.getUpDown());
    }

    // sets the mask bit on bid/ask levels whose price equals value and clears it on the others
    private void updateMatchFlags(SymbolQuoteTable q, String value, int mask) {
        int i = 0;
        for (; i < mCalcBidFields.length; i++) {
            QuoteValue fv = q.ensureQuoteField(mCalcBidFields[i]);
            if (fv == null) {
                continue;
            }
            int flag = fv.getFieldUpdown();
            // Matching is an exact string comparison, so 10.5 and 10.50 count as different prices.
            if (fv.getFieldValue().compareTo(value) == 0) {
                if ((flag & mask) != mask) {
                    // The bit is known to be clear here, so XOR sets it; flag 1 with mask 4 gives
                    // 5.
                    fv.setFieldUpdown(flag ^ mask);
                }
            } else {
                if ((flag & mask) == mask) {
                    // Subtraction clears the bit only because it is known to be set; flag 5 with
                    // mask 4 gives 1, and other bits stay as they are.
                    fv.setFieldUpdown(flag - mask);
                }
            }
        }
        for (i = 0; i < mCalcAskFields.length; i++) {
            QuoteValue fv = q.ensureQuoteField(mCalcAskFields[i]);
            if (fv == null) {
                continue;
            }
            int flag = fv.getFieldUpdown();
            if (fv.getFieldValue().compareTo(value) == 0) {
                if ((flag & mask) != mask) {
                    fv.setFieldUpdown(flag ^ mask);
                }
            } else {
                if ((flag & mask) == mask) {
                    fv.setFieldUpdown(flag - mask);
                }
            }
        }
    }

    /**
     * Colors each level in fields against the reference and limits, writing the result to both the
     * QuoteValue and the display Field. Levels with no display field or a blank value are skipped.
     * The maximum sentinel or the market price string marks a level as a limit: a bid is shown as
     * PriceUp and an ask as PriceDown without calling classifyPrice.
     */
    protected void calcPriceField(boolean isBid, int[] fields, SymbolQuoteTable q, FeatureContext context,
                                  double refPrice, double upLimit, double downLimit) {
        for (int i = 0; i < fields.length; i++) {
            Field fv = q.getField2(fields[i]);
            if (fv == null) {
                continue;
            }
            String value = fv.value;
            boolean ignore = QuoteFormatUtil.isBlankValue(value);
            boolean markAsLimit = QuoteFormatUtil.isMaxSentinel(value);
            if (value.equals(QuoteFormatUtil.MARKET_PRICE_STR)) {
                markAsLimit = true;
            }
            if (ignore) {
                continue;
            }
            PriceTrend result = PriceTrend.PriceEven;
            if (markAsLimit) {
                result = isBid ? PriceTrend.PriceUp : PriceTrend.PriceDown;
            } else {
                result = classifyPrice(q, fields[i], refPrice, upLimit, downLimit);
            }
            QuoteValue ds = q.ensureQuoteField(fields[i]);
            if (result != null) {
                // Setting updown to 0 clears bits 1, 2 and 4 together with any direction, so each
                // colored level starts without match flags. A null result, from a blank
                // QuoteValue, leaves the level's previous state.
                ds.setFieldUpdown(0);
                ds.setFieldColor(result.getValue());
                fv = q.ensureField(fields[i]);
                fv.value = ds.getFieldValue();
                fv.color = ds.getFieldColor();
            }
        }
    }
}
