/*
 * Computes a profit figure for one holding row of an entry agent and wraps it with the row's
 * currency for the summary view. When quote reference is off, calculateProfit parses a ready-made
 * profit field from the row. When it is on, calculateProfit looks up quotes for the row's one or
 * two symbols through TradePriceQuery, and getPriceValue picks a usable price for each.
 * calculateAdjustedProfit then values the position, and the sign is flipped for sell sides. A
 * two-symbol row with no second average price is priced as one combined spread; otherwise each leg
 * is valued on its own and the legs are summed.
 */
package com.garnebex.djmodeordermatch.holding.view;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.offset.query.OffsetEntry;
import com.garnebex.djcoretrade.offset.query.OffsetSummaryView;
import com.garnebex.djcoreview.trade.view.EntryAgent;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoldingProfitCalculator extends HoldingProfitHelper {

    private final Logger logger = LoggerFactory.getLogger(HoldingProfitCalculator.class);
    /**
     * Read by calculateProfit and written only by the setNeedQuoteRef override below, which sets
     * this field rather than the one declared in HoldingProfitHelper.
     */
    private boolean mNeedQuoteRef;

    @Override
    public void setNeedQuoteRef(boolean needQuoteRef) {
        mNeedQuoteRef = needQuoteRef;
    }

    /**
     * Returns null when the row is missing or a needed quote has no usable price. In the no-quote
     * mode it returns 0 when the profit field is blank or cannot be parsed; otherwise it returns
     * the signed profit.
     */
    public Double calculateProfit(TradePriceQuery tradePriceQuery, EntryAgent queryEntryAgent, int row) {
        Double profit = 0d;
        OffsetSummaryView viewHolder = (OffsetSummaryView) queryEntryAgent.getRow(row);
        if (viewHolder == null) {
            return null;
        }
        if (!mNeedQuoteRef) {
            // Without live quotes, the profit is taken as it stands from field 40315 of the row.
            Field field = viewHolder.getFieldByFID(40315);
            if (field == null || QuoteFormatUtil.isBlankValue(field.value)) {
                return profit;
            }
            String recvValue = field.value;
            try {
                // A failed parse leaves profit at 0, so "1,234.5" becomes 1234.5 while a
                // non-numeric string yields 0.
                String parsedValue = recvValue;
                if (recvValue.contains(",")) {
                    // Remove grouping commas before parsing
                    parsedValue = recvValue.replaceAll(",", "");
                }
                profit = Double.valueOf(parsedValue);
            } catch (Exception e) {
                logger.debug("Parse profit value error");
            }
            return profit;
        }

        OffsetEntry offsetEntry = viewHolder.getOffsetEntry();
        // Slot 0 holds the quote for label 0 and slot 1 the quote for label 1. A slot stays null
        // when no query object is given or the query has nothing for that symbol.
        QuoteFields[] quoteFields = new QuoteFields[2];
        String symbolID1 = viewHolder.getLabel(0);
        if (tradePriceQuery != null) {
            quoteFields[0] = tradePriceQuery.getTradePriceItem(symbolID1);
        }

        int symbolCount = 1;
        String symbolID2 = viewHolder.getLabel(1);
        // A non-empty second label marks a two-leg row; otherwise only the first quote is used.
        if (symbolID2 != null && !symbolID2.isEmpty()) {
            symbolCount = 2;
            if (tradePriceQuery != null) {
                quoteFields[1] = tradePriceQuery.getTradePriceItem(symbolID2);
            } else {
                quoteFields[1] = null;
            }
        }

        if (symbolCount == 2) {
            // With no second average price, calculateProfitFromPrices merges the two legs into one
            // price, which is valued against avgPrice1 and signed by the whole entry's side.
            if (offsetEntry.avgPrice2 == null || offsetEntry.avgPrice2 == 0d) {
                Double profit1 = this.calculateProfitFromPrices(offsetEntry, quoteFields[0], quoteFields[1]);
                if (profit1 == null) {
                    return null;
                }
                double buy2Profit = this.calculateAdjustedProfit(profit1, offsetEntry.avgPrice1, offsetEntry);
                //side=S是賣出要*-1、side=B是買進就是不用轉
                profit = (offsetEntry.bs == OrderSide.S) ? buy2Profit * -1 : buy2Profit;
            } else {
                // Each leg is valued on its own average price and signed by its own side before
                // the two are summed; for example, leg values 50 (bs1 B) and 30 (bs2 S) give 50 -
                // 30 = 20.
                Double sellProfitD = getPriceValue(quoteFields[0]);
                Double buyProfitD = getPriceValue(quoteFields[1]);
                if (sellProfitD == null || buyProfitD == null) {
                    return null;
                }
                double sellProfit = this.calculateAdjustedProfit(sellProfitD, offsetEntry.avgPrice1, offsetEntry);
                double buyProfit1 = this.calculateAdjustedProfit(buyProfitD, offsetEntry.avgPrice2, offsetEntry);
                //bs1=S是賣出要*-1、bs1=B是買進就是不用轉
                sellProfit = (offsetEntry.bs1 == OrderSide.S) ? sellProfit * -1 : sellProfit;
                buyProfit1 = (offsetEntry.bs2 == OrderSide.S) ? buyProfit1 * -1 : buyProfit1;
                profit = sellProfit + buyProfit1;
            }
        } else {
            // Single-symbol row: one price against avgPrice1, negated for a sell entry.
            Double profit1 = getPriceValue(quoteFields[0]);
            if (profit1 == null) {
                return null;
            }

            profit = this.calculateAdjustedProfit(profit1, offsetEntry.avgPrice1, offsetEntry);
            profit = (offsetEntry.bs == OrderSide.S) ? profit * -1 : profit;
        }
        return profit;
    }

    /**
     * Combines two leg prices: they are summed when bs1 equals bs2, otherwise the result is the
     * sell price minus the buy price. For example, buy 10 and sell 12 on opposite sides give 2.
     * The result is null if either price is unavailable.
     */
    public Double calculateProfitFromPrices(OffsetEntry offsetEntry, QuoteFields buy, QuoteFields sell) {
        Double result = null;
        Double buyPrice = getPriceValue(buy);
        Double sellPrice = getPriceValue(sell);
        if (buyPrice == null || sellPrice == null) {
            result = null;
        } else if (offsetEntry.bs1 == offsetEntry.bs2) {
            result = buyPrice + sellPrice;
        } else {
            result = sellPrice - buyPrice;
        }
        return result;
    }

    /**
     * Prefers the last price and falls back to the previous close only when mPriceRefPreClose is
     * set. An unparsable string counts as 0 and 0 means no price, so a null quote or zeros in both
     * fields give null.
     */
    private Double getPriceValue(QuoteFields prices) {
        Double priceValue = null;
        double dPreClose = 0.0;
        double dPriceValue = 0.0;
        if (prices != null) {
            try {
                dPreClose = Double.parseDouble(prices.mPreClose);
            } catch (NumberFormatException e) {
                logger.debug("No PreClose value");
            }
            try {
                dPriceValue = Double.parseDouble(prices.mPriceValue);
            } catch (NumberFormatException e) {
                logger.debug("No Price value");
            }
        }
        if (dPriceValue != 0) {
            priceValue = dPriceValue;
        } else if (mPriceRefPreClose && dPreClose != 0) {
            priceValue = dPreClose;
        }
        return priceValue;
    }

    /**
     * Values the position as (price × adjustedBasis + dividendlDQty − avgPrice × originalBasis) ×
     * qty; for example, price 10, adjustedBasis 1, dividendlDQty 0, avgPrice 8, originalBasis 1
     * and qty 100 give (10 − 8) × 100 = 200. The price enters BigDecimal from its exact binary
     * value, the average price from its decimal string, and both products return to double before
     * the sum.
     */
    protected double calculateAdjustedProfit(double price, double strAvgPrice, OffsetEntry offsetEntry) {
        double result = (new BigDecimal(price)
                .multiply(new BigDecimal(offsetEntry.adjustedBasis.toString()))
                .doubleValue()
                + offsetEntry.dividendlDQty
                - new BigDecimal(Double.toString(strAvgPrice)).
                        multiply(new BigDecimal(offsetEntry.originalBasis.toString()))
                .doubleValue())
                * offsetEntry.qty;
        return result;
    }

    @Override
    public HoldingProfitInfo computeProfitItem(TradePriceQuery tradePriceQuery, EntryAgent queryEntryAgent, int row) {
        // Profit is computed before the null check; for a missing row calculateProfit already
        // returns null.
        Double result = calculateProfit(tradePriceQuery, queryEntryAgent, row);
        OffsetSummaryView viewHolder = (OffsetSummaryView) queryEntryAgent.getRow(row);
        HoldingProfitInfo profitItem = new HoldingProfitInfo();
        if (viewHolder == null) {
            return null;
        }
        // Field 40310 gives the label the view shows beside the total, while getDesc() becomes
        // mCurrency, the key the view groups rows by.
        String desc = viewHolder.getFieldByFID(40310).value;//Currency

        profitItem.mCurrency = viewHolder.getDesc();
        profitItem.mCurrencyDesc = desc;
        profitItem.mProfit = result;
        return profitItem;
    }
}
