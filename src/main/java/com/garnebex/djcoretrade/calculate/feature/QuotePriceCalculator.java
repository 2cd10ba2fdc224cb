/*
 * Colors a symbol's price-related fields by comparing each one with the current price in field 6
 * and the limits in fields 10 and 11. It also fills the change fields 78, 79 and 39997, stripped
 * of their sign. Bid, ask and odd-lot levels are first colored with their updown reset to 0.
 * updateFlagBits then sets bit 1, 2 or 4 on each level whose text equals field 48, 8 or 9, so the
 * coloring must run before the flagging or the bits would be wiped. When field 6 is blank, no
 * coloring happens, but the three flag passes still run through applyFlagToField.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.PriceTrend;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

/**
 * QuotePriceCalculator — 計算價格欄位/買賣價的漲跌色彩。
 */
public class QuotePriceCalculator implements FeatureProcessor {

    /**
     * Refreshed from the table at the start of every process call; it is read only when stamping
     * field 48's PriceField.
     */
    private SettleState mSettleState = SettleState.Normal;

    /** 買方欄位 */
    private static final int[] BID_FIELDS = { 6006, 235, 234, 233, 232, 231, 21, 20, 19, 18, 17, 674, 673, 672, 671, 670 };
    /** 賣方欄位 */
    private static final int[] ASK_FIELDS = { 6007, 245, 244, 243, 242, 241, 31, 30, 29, 28, 27, 684, 683, 682, 681, 680 };
    /** 零股欄位 */
    private static final int[] ODD_FIELDS = { 227, 226, 228 };

    /**
     * These stand in for a blank limit field, so comparisons against a missing limit still get a
     * number.
     */
    private static final double UPLIMIT = 999999999.0;
    private static final double DOWNLIMIT = -999999999.0;

    /**
     * These default to the static arrays and are shared by the coloring passes and by
     * updateFlagBits, so both walk the same levels.
     */
    private int[] mCalcBidFields = BID_FIELDS;
    private int[] mCalcAskFields = ASK_FIELDS;
    private int[] mCalcOddFields = ODD_FIELDS;

    /**
     * Runs its steps in a fixed order, so that flag bits are applied only after the level colors
     * have reset updown to 0.
     */
    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        mSettleState = table.getDataSource();

        // 1. 依欄位值設定欄位 51、469、473 的色彩
        int color51 = QuoteFormatUtil.getValueColor(table.ensureQuoteField(53).getFieldValue());
        QuoteValue value51 = table.ensureQuoteField(51);
        value51.setFieldColor(color51);
        Field field51 = table.getField2(51);
        if (field51 == null) {
            field51 = new ColorTextField();
            table.setField(51, field51);
        }
        field51.value = value51.getFieldValue();
        field51.color = value51.getFieldColor();

        int color469 = QuoteFormatUtil.getValueColor(table.ensureQuoteField(469).getFieldValue());
        QuoteValue value469 = table.ensureQuoteField(469);
        if (value469 == null) {
            value469 = new QuoteValue();
        }
        value469.setFieldColor(color469);
        Field field469 = table.getField2(469);
        if (field469 == null) {
            field469 = new ColorTextField();
            table.setField(469, field469);
        }
        field469.value = value469.getFieldValue();
        field469.color = value469.getFieldColor();

        int color473 = QuoteFormatUtil.getValueColor(table.ensureQuoteField(473).getFieldValue());
        // Unlike fields 51 and 469, field 473 gets a plain TextField when it has to be created.
        QuoteValue value473 = table.ensureQuoteField(473);
        value473.setFieldColor(color473);
        Field field473 = table.getField2(473);
        if (field473 == null) {
            field473 = new TextField();
            table.setField(473, field473);
        }
        field473.value = value473.getFieldValue();
        field473.color = value473.getFieldColor();

        // 2. 取得價格與上下限
        double upLimit = UPLIMIT, downLimit = DOWNLIMIT, priceDouble = 0.0;
        String priceValue = "", upLimitValue = "", downLimitValue = "";

        Field field6 = table.getField2(6);
        if (field6 != null) priceValue = field6.value;
        Field field10 = table.getField2(10);
        if (field10 != null) upLimitValue = field10.value;
        Field field11 = table.getField2(11);
        if (field11 != null) downLimitValue = field11.value;

        // Everything from here to the else branch depends on a numeric current price; each
        // non-blank value parsed below must be numeric text, or parseDouble throws
        // NumberFormatException.
        if (!QuoteFormatUtil.isBlankValue(priceValue)) {
            priceDouble = Double.parseDouble(priceValue);
            upLimit = UPLIMIT;
            downLimit = DOWNLIMIT;
            if (!QuoteFormatUtil.isBlankValue(upLimitValue)) {
                upLimit = Double.parseDouble(upLimitValue);
            }
            if (!QuoteFormatUtil.isBlankValue(downLimitValue)) {
                downLimit = Double.parseDouble(downLimitValue);
            }

            // 3. 以欄位 48 計算欄位 78、79 的漲跌
            String priceOpen = table.ensureQuoteField(48).getFieldValue();
            if (!QuoteFormatUtil.isBlankValue(priceOpen)) {
                double priceTickDouble = Double.parseDouble(priceOpen);
                QuoteValue value78 = table.ensureQuoteField(78);
                fillPriceChange(value78, priceDouble, priceTickDouble, true);
                PriceChangeField tickChange78;
                Field existing78 = table.getField2(78);
                if (existing78 == null) {
                    tickChange78 = new PriceChangeField();
                    table.setField(78, tickChange78);
                } else {
                    // An existing field 78 is assumed to be a PriceChangeField; the cast is what
                    // lets updownState be set.
                    tickChange78 = (PriceChangeField) existing78;
                }
                tickChange78.value = value78.getFieldValue();
                tickChange78.color = value78.getFieldColor();
                tickChange78.updownState = value78.getFieldUpdown();

                QuoteValue value79 = table.ensureQuoteField(79);
                fillPriceChange(value79, priceDouble, priceTickDouble, false);
                PriceChangeField tickChange79;
                Field existing79 = table.getField2(79);
                if (existing79 == null) {
                    tickChange79 = new PriceChangeField();
                    table.setField(79, tickChange79);
                } else {
                    tickChange79 = (PriceChangeField) existing79;
                }
                tickChange79.value = value79.getFieldValue();
                tickChange79.color = value79.getFieldColor();
                tickChange79.updownState = value79.getFieldUpdown();
            }

            // 4. 以欄位 39998 計算欄位 39997 的漲跌
            QuoteValue value39998 = table.getQuoteField(39998);
            String flatChangePercent = "";
            if (value39998 != null) flatChangePercent = value39998.getFieldValue();
            if (!QuoteFormatUtil.isBlankValue(flatChangePercent)) {
                double percent = Double.parseDouble(flatChangePercent);
                QuoteValue value39997 = table.ensureQuoteField(39997);
                fillPriceChange(value39997, priceDouble, percent, false);
                PriceChangeField fieldValue39997;
                Field existing39997 = table.getField2(39997);
                if (existing39997 == null) {
                    fieldValue39997 = new PriceChangeField();
                    table.setField(39997, fieldValue39997);
                } else {
                    fieldValue39997 = (PriceChangeField) existing39997;
                }
                fieldValue39997.value = value39997.getFieldValue();
                fieldValue39997.color = value39997.getFieldColor();
                fieldValue39997.updownState = value39997.getFieldUpdown();
            }

            // 5. 買賣價色彩
            applyPriceStates(true, mCalcBidFields, table, context, priceDouble, upLimit, downLimit);
            applyPriceStates(false, mCalcAskFields, table, context, priceDouble, upLimit, downLimit);

            // 6. 零股色彩
            for (int oddFields : mCalcOddFields) {
                String oddsValue = table.ensureQuoteField(oddFields).getFieldValue();
                // 差價模式下略過 isMinSentinel 成立的值
                if (context.isPriceDiff() && QuoteFormatUtil.isMinSentinel(oddsValue)) {
                    continue;
                }
                if (QuoteFormatUtil.isBlankValue(oddsValue)) continue;
                PriceTrend priceTrend = calcPriceState(table, oddFields, priceDouble, upLimit, downLimit);
                QuoteValue quoteValue = table.ensureQuoteField(oddFields);
                if (priceTrend != null) {
                    // Updown is reset to 0 before any flag pass runs; the flag passes later in
                    // this call add bits back for levels that match fields 48, 8 or 9.
                    quoteValue.setFieldUpdown(0);
                    quoteValue.setFieldColor(priceTrend.getValue());
                    Field field = table.ensureField(oddFields);
                    field.value = quoteValue.getFieldValue();
                    field.color = quoteValue.getFieldColor();
                }
            }

            // 7. 欄位 48 — flagMask=1，結果同時寫入欄位 30033
            Field field48 = table.getField2(48);
            if (field48 != null) {
                String price48 = field48.value;
                if (!context.isPriceDiff() || !QuoteFormatUtil.isMinSentinel(price48)) {
                    if (!QuoteFormatUtil.isBlankValue(price48)) {
                        PriceTrend priceTrend = calcPriceState(table, 48, priceDouble, upLimit, downLimit);
                        QuoteValue quoteValue = table.ensureQuoteField(48);
                        if (priceTrend != null) {
                            quoteValue.setFieldUpdown(priceTrend.getUpDown());
                            quoteValue.setFieldColor(priceTrend.getValue());
                            PriceField priceField;
                            Field existing48 = table.getField2(48);
                            if (existing48 == null) {
                                priceField = new PriceField();
                                table.setField(48, priceField);
                            } else {
                                priceField = (PriceField) existing48;
                            }
                            priceField.value = quoteValue.getFieldValue();
                            priceField.color = quoteValue.getFieldColor();
                            priceField.settleState = mSettleState;
                            // The field-48 QuoteValue and PriceField objects are also registered
                            // under id 30033, so 30033 shows field 48's result.
                            table.putQuoteField(30033, quoteValue);
                            table.setField(30033, priceField);
                        }
                        updateFlagBits(table, price48, 1);
                    }
                }
            }

            // 8. 欄位 7
            Field field7 = table.getField2(7);
            if (field7 != null) {
                String price7 = field7.value;
                if (!context.isPriceDiff() || !QuoteFormatUtil.isMinSentinel(price7)) {
                    if (!QuoteFormatUtil.isBlankValue(price7)) {
                        PriceTrend priceTrend = calcPriceState(table, 7, priceDouble, upLimit, downLimit);
                        QuoteValue quoteValue = table.ensureQuoteField(7);
                        if (priceTrend != null) {
                            quoteValue.setFieldUpdown(priceTrend.getUpDown());
                            quoteValue.setFieldColor(priceTrend.getValue());
                            Field field = table.ensureField(7);
                            field.value = quoteValue.getFieldValue();
                            field.color = quoteValue.getFieldColor();
                        }
                    }
                }
            }

            // 9. 欄位 8 — flagMask=2
            Field field8 = table.getField2(8);
            if (field8 != null) {
                String price8 = field8.value;
                if (!context.isPriceDiff() || !QuoteFormatUtil.isMinSentinel(price8)) {
                    if (!QuoteFormatUtil.isBlankValue(price8)) {
                        PriceTrend priceTrend = calcPriceState(table, 8, priceDouble, upLimit, downLimit);
                        QuoteValue quoteValue = table.ensureQuoteField(8);
                        if (priceTrend != null) {
                            quoteValue.setFieldUpdown(priceTrend.getUpDown());
                            quoteValue.setFieldColor(priceTrend.getValue());
                            Field field = table.ensureField(8);
                            field.value = quoteValue.getFieldValue();
                            field.color = quoteValue.getFieldColor();
                        }
                        updateFlagBits(table, price8, 2);
                    }
                }
            }

            // 10. 欄位 9 — flagMask=4
            Field field9 = table.getField2(9);
            if (field9 != null) {
                String price9 = field9.value;
                if (!context.isPriceDiff() || !QuoteFormatUtil.isMinSentinel(price9)) {
                    if (!QuoteFormatUtil.isBlankValue(price9)) {
                        PriceTrend priceTrend = calcPriceState(table, 9, priceDouble, upLimit, downLimit);
                        QuoteValue quoteValue = table.ensureQuoteField(9);
                        if (priceTrend != null) {
                            quoteValue.setFieldUpdown(priceTrend.getUpDown());
                            quoteValue.setFieldColor(priceTrend.getValue());
                            Field field = table.ensureField(9);
                            field.value = quoteValue.getFieldValue();
                            field.color = quoteValue.getFieldColor();
                        }
                        updateFlagBits(table, price9, 4);
                    }
                }
            }

            // 11. 欄位 77
            Field avgPriceField = table.getField2(77);
            if (avgPriceField != null) {
                String avgPrice = avgPriceField.value;
                if (!context.isPriceDiff() || !QuoteFormatUtil.isMinSentinel(avgPrice)) {
                    if (!QuoteFormatUtil.isBlankValue(avgPrice)) {
                        PriceTrend priceTrend = calcPriceState(table, 77, priceDouble, upLimit, downLimit);
                        QuoteValue quoteValue = table.ensureQuoteField(77);
                        if (priceTrend != null) {
                            quoteValue.setFieldUpdown(priceTrend.getUpDown());
                            quoteValue.setFieldColor(priceTrend.getValue());
                            // Unlike the other steps, the display color is taken straight from the
                            // trend rather than from the quote value.
                            Field field = table.getField2(77);
                            if (field == null) {
                                field = new ColorTextField();
                                table.setField(77, field);
                            }
                            field.value = quoteValue.getFieldValue();
                            field.color = priceTrend.getValue();
                        }
                    }
                }
            }

            // 12. 欄位 49
            Field bearishPriceField = table.getField2(49);
            if (bearishPriceField != null) {
                String bearishPrice = bearishPriceField.value;
                // Fields 49 and 50 also skip values that isMaxSentinel accepts, and they set only
                // the color, never updown.
                if (!QuoteFormatUtil.isMaxSentinel(bearishPrice)
                        && (!context.isPriceDiff() || !QuoteFormatUtil.isMinSentinel(bearishPrice))
                        && !QuoteFormatUtil.isBlankValue(bearishPrice)) {
                    PriceTrend priceTrend = calcPriceState(table, 49, priceDouble, upLimit, downLimit);
                    QuoteValue quoteValue = table.ensureQuoteField(49);
                    if (priceTrend != null) {
                        quoteValue.setFieldColor(priceTrend.getValue());
                        Field field = table.ensureField(49);
                        field.value = quoteValue.getFieldValue();
                        field.color = quoteValue.getFieldColor();
                    }
                }
            }

            // 13. 欄位 50
            Field bullishPriceField = table.getField2(50);
            if (bullishPriceField != null) {
                String bullishPrice = bullishPriceField.value;
                if (!QuoteFormatUtil.isMaxSentinel(bullishPrice)
                        && (!context.isPriceDiff() || !QuoteFormatUtil.isMinSentinel(bullishPrice))
                        && !QuoteFormatUtil.isBlankValue(bullishPrice)) {
                    PriceTrend priceTrend = calcPriceState(table, 50, priceDouble, upLimit, downLimit);
                    QuoteValue quoteValue = table.ensureQuoteField(50);
                    if (priceTrend != null) {
                        quoteValue.setFieldColor(priceTrend.getValue());
                        Field field = table.ensureField(50);
                        field.value = quoteValue.getFieldValue();
                        field.color = quoteValue.getFieldColor();
                    }
                }
            }

        } else {
            // priceValue is blank — still apply flag masks
            applyFlagToField(table, context, 48, 1);
            applyFlagToField(table, context, 8, 2);
            applyFlagToField(table, context, 9, 4);
        }
    }

    /**
     * Applies the same gating as the main branch (no field, min sentinel in price-diff mode, or
     * blank value skips it) before flagging the price levels.
     */
    private void applyFlagToField(SymbolQuoteTable table, FeatureContext context,
                                   int fieldId, int flagMask) {
        Field field = table.getField2(fieldId);
        if (field == null) return;
        String value = field.value;
        if (context.isPriceDiff() && QuoteFormatUtil.isMinSentinel(value)) {
            return;
        }
        if (QuoteFormatUtil.isBlankValue(value)) return;
        updateFlagBits(table, value, flagMask);
    }

    /**
     * 計算價格對應的漲跌狀態，欄位值為空時回傳 null。
     */
    private PriceTrend calcPriceState(SymbolQuoteTable table, int fid, double priceDouble, double upLimit, double downLimit) {
        // Reads the quote value rather than the display field's text; a non-numeric string makes
        // Double.valueOf throw NumberFormatException.
        String value = table.ensureQuoteField(fid).getFieldValue();
        if (!QuoteFormatUtil.isBlankValue(value)) {
            return QuoteFormatUtil.getPriceStatus(Double.valueOf(value), priceDouble, upLimit, downLimit);
        }
        return null;
    }

    /**
     * 去除值的負號，並填入漲跌色彩與方向。
     */
    private void fillPriceChange(QuoteValue quoteValue, double priceDouble, double freDouble, boolean ticFlag) {
        // Only the leading minus sign is stripped, so "-1.25" is stored as "1.25" and the
        // direction then lives only in the color and updown taken from the trend.
        String value = quoteValue.getFieldValue();
        if (!QuoteFormatUtil.isBlankValue(value)) {
            PriceTrend priceTrend;
            if (ticFlag) {
                priceTrend = QuoteFormatUtil.getPriceChangeDirection(freDouble, priceDouble);
            } else {
                priceTrend = QuoteFormatUtil.getPriceDirection(freDouble, priceDouble);
            }
            quoteValue.setFieldValue(value.charAt(0) == '-' ? value.substring(1) : value);
            quoteValue.setFieldColor(priceTrend.getValue());
            quoteValue.setFieldUpdown(priceTrend.getUpDown());
        }
    }

    /**
     * 依欄位值是否等於 priceValue，設定或清除買、賣與零股欄位的 flagMask 位元。
     */
    private void updateFlagBits(SymbolQuoteTable table, String priceValue, int flagMask) {
        // Matching is exact text equality through compareTo, so "10.0" and "10.00" count as
        // different prices.
        for (int i = 0; i < mCalcBidFields.length; i++) {
            QuoteValue quoteValue = table.ensureQuoteField(mCalcBidFields[i]);
            if (quoteValue == null) continue;
            int priceDirection = quoteValue.getFieldUpdown();
            String priceNum = quoteValue.getFieldValue();
            if (priceNum.compareTo(priceValue) == 0) {
                // A bit is set only when it is clear and cleared only when it is set, so XOR and
                // subtraction each flip just that bit: with updown 4 and mask 1, a match gives 5,
                // and a later mismatch turns 5 back into 4.
                if ((priceDirection & flagMask) != flagMask) {
                    quoteValue.setFieldUpdown(priceDirection ^ flagMask);
                }
            } else {
                if ((priceDirection & flagMask) == flagMask) {
                    quoteValue.setFieldUpdown(priceDirection - flagMask);
                }
            }
        }
        // Same set-or-clear rule for the ask levels.
        for (int i = 0; i < mCalcAskFields.length; i++) {
            QuoteValue quoteValue = table.ensureQuoteField(mCalcAskFields[i]);
            if (quoteValue == null) continue;
            int priceDirection = quoteValue.getFieldUpdown();
            String priceNum = quoteValue.getFieldValue();
            if (priceNum.compareTo(priceValue) == 0) {
                if ((priceDirection & flagMask) != flagMask) {
                    quoteValue.setFieldUpdown(priceDirection ^ flagMask);
                }
            } else {
                if ((priceDirection & flagMask) == flagMask) {
                    quoteValue.setFieldUpdown(priceDirection - flagMask);
                }
            }
        }
        // Same rule for the odd-lot levels, which step 6 has also reset to 0 when it colored them.
        for (int i = 0; i < mCalcOddFields.length; i++) {
            QuoteValue quoteValue = table.ensureQuoteField(mCalcOddFields[i]);
            if (quoteValue == null) continue;
            int priceDirection = quoteValue.getFieldUpdown();
            String priceNum = quoteValue.getFieldValue();
            if (priceNum.compareTo(priceValue) == 0) {
                if ((priceDirection & flagMask) != flagMask) {
                    quoteValue.setFieldUpdown(priceDirection ^ flagMask);
                }
            } else {
                if ((priceDirection & flagMask) == flagMask) {
                    quoteValue.setFieldUpdown(priceDirection - flagMask);
                }
            }
        }
    }

    // =========================================================
    // 內部子處理
    // =========================================================

    /**
     * 對一組買入或賣出欄位套用買賣方向色彩。
     */
    protected void applyPriceStates(boolean isBid, int[] fields, SymbolQuoteTable table,
                                    FeatureContext context, double priceDouble,
                                    double upLimit, double downLimit) {
        // Bid or ask levels are colored in array order; a level with no display field, or a blank
        // value, is skipped.
        for (int i = 0; i < fields.length; i++) {
            Field fieldObj = table.getField2(fields[i]);
            if (fieldObj == null) continue;
            String value = fieldObj.value;

            boolean blank = QuoteFormatUtil.isBlankValue(value);
            boolean allMaxStr = QuoteFormatUtil.isMaxSentinel(value);
            // The market-price marker counts as a sentinel, so it gets a fixed direction instead
            // of being parsed.
            if (value.equals(QuoteFormatUtil.MARKET_PRICE_STR)) allMaxStr = true;

            if (blank) continue;

            PriceTrend priceTrend = PriceTrend.PriceEven;
            if (allMaxStr) {
                // For sentinel entries the bid side is shown as PriceUp and the ask side as
                // PriceDown, with no comparison to the current price.
                priceTrend = isBid ? PriceTrend.PriceUp : PriceTrend.PriceDown;
            } else {
                priceTrend = calcPriceState(table, fields[i], priceDouble, upLimit, downLimit);
            }

            QuoteValue quoteValue = table.ensureQuoteField(fields[i]);
            if (priceTrend != null) {
                quoteValue.setFieldUpdown(0);
                quoteValue.setFieldColor(priceTrend.getValue());
                Field field = table.ensureField(fields[i]);
                field.value = quoteValue.getFieldValue();
                field.color = quoteValue.getFieldColor();
            }
        }
    }
}
