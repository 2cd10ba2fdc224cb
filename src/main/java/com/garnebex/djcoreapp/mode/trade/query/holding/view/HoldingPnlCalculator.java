/*
 * Computes a holding row's unrealised profit or loss from live quotes, for single-leg and two-leg
 * positions. Each leg's gain is its chosen market price minus its average price, times entry.qty
 * and the row's getPrice() factor. Sell legs are negated, the legs are summed, and the total is
 * truncated toward zero. If any leg has no usable price, the whole result is 0.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import java.math.BigDecimal;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.offset.query.OffsetEntry;
import com.garnebex.djcoretrade.offset.query.OffsetSummaryView;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djmodeordermatch.holding.view.HoldingProfitCalculator;

public class HoldingPnlCalculator extends HoldingProfitCalculator
{
    @Override
    public Double calculateProfit(TradePriceQuery priceQuery, EntryAgent entryAgent, int dataIdx)
    {
        Double pnl = 0.0;
        // A missing row yields 0.0 rather than null.
        OffsetSummaryView holding = (OffsetSummaryView)entryAgent.getRow(dataIdx);
        if (holding == null)
            return pnl;

        OffsetEntry entry = holding.getOffsetEntry();
        QuoteFields[] quotes = {null, null};
        String symbol1 = entry.xqId1;
        if (priceQuery != null)
            quotes[0] = priceQuery.getTradePriceItem(symbol1);
        String symbol2 = entry.xqId2;
        // A non-empty second symbol marks a two-leg position; only then is the second quote
        // fetched and read.
        boolean combo = symbol2 != null && !symbol2.isEmpty();
        int legCount = 1;
        if (combo)
        {
            legCount = 2;
            if (priceQuery != null)
                quotes[1] = priceQuery.getTradePriceItem(symbol2);
            else
                quotes[1] = null;
        }

        double[] price = {0.0, 0.0};
        double[] ref = {0.0, 0.0};
        double[] avgRealizedPrice = {0.0, 0.0};
        int qtyRemain = entry.qty;
        ref[0] = entry.refPrice1;
        ref[1] = entry.refPrice2;
        double qtyOffset = entry.qty;
        avgRealizedPrice[0] = entry.avgPrice1;
        avgRealizedPrice[1] = entry.avgPrice2;

        for (int i = 0; i < legCount; ++ i)
        {
            double preClose = 0.0, lastPrice = 0.0;
            // A parse failure keeps whatever was already parsed, so a readable previous close with
            // an unreadable last price still serves as the fallback below.
            try
            {
                if (quotes[i] != null)
                {
                    preClose = Double.parseDouble(quotes[i].mPreClose);
                    lastPrice = Double.parseDouble(quotes[i].mPriceValue);
                }
            }
            catch (Exception e)
            {
                // unparsable quote: treated as no last price
            }
            // Each leg uses the last price first, then the reference price, then the previous
            // close. Example: last 105, average 100, qty 2 and getPrice() 50 give (105 - 100) * 2
            // * 50 = 500.
            if (lastPrice != 0.0)
                price[i] = (lastPrice - avgRealizedPrice[i]) * qtyOffset * holding.getPrice();
            else if (ref[i] != 0.0)
                price[i] = (ref[i] - avgRealizedPrice[i]) * qtyOffset * holding.getPrice();
            else if (preClose != 0.0)
                price[i] = (preClose - avgRealizedPrice[i]) * qtyOffset * holding.getPrice();
            else
                return pnl;
        }

        pnl = new Double(0.0);
        // Single-leg positions take their side from entry.bs, two-leg positions from bs1 and bs2
        // per leg, so a sell leg worth 500 contributes -500.
        if (legCount == 1)
        {
            if (entry.bs == OrderSide.S)
                price[0] *= -1;
            pnl = price[0];
        }
        else
        {
            if (entry.bs1 == OrderSide.S)
                price[0] *= -1;
            if (entry.bs2 == OrderSide.S)
                price[1] *= -1;
            pnl = price[0] + price[1];
        }
        BigDecimal bd = new BigDecimal(pnl);
        // ROUND_DOWN truncates toward zero: 123.9 becomes 123 and -123.9 becomes -123.
        pnl = bd.setScale(0, BigDecimal.ROUND_DOWN).doubleValue();
        return pnl;
    }
}
