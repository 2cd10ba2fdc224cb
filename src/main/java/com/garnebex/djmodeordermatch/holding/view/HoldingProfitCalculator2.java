/*
 * Estimates the market value of one holding row from the latest quoted price. computeProfitItem
 * reads the row through an EntryAgent and requires field 40206 to be non-empty. It then packs the
 * sum from calcTotalProfit, that field's text and the entry's currency into a HoldingProfitInfo.
 * calcTotalProfit walks each kind in the entry, sending cash and odd-lot kinds to calcNetQtyProfit
 * and margin kinds to calcProfitByQty; both end in calcMarketValue. parseCalcProfit limits which
 * kinds count, and until it succeeds every kind is included.
 */
package com.garnebex.djmodeordermatch.holding.view;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.holding.list.model.HoldingDetailEntry;
import com.garnebex.djcoretrade.holding.list.model.HoldingItemSource;

import java.math.BigDecimal;

/**
 * 持倉損益試算(使用最新價格計算)
 */
public class HoldingProfitCalculator2 extends HoldingProfitHelper {
    public static final String CASH             = "0";
    public static final String MARGIN_LONG      = "1";
    public static final String MARGIN_SHORT     = "2";
    /**
     * 零股
     */
    public static final String ODD              = "3";
    
    /**
     * 是否要計算試算損益,依序為CASH、ODD、MARGIN_LONG、MARGIN_SHORT
     * true表示計算
     */
    private boolean[] mCalcProfit;
    /**
     * 解析以逗號分隔的四個計算旗標("1"表示計算)
     * @param calcProfit
     */
    public void parseCalcProfit(String calcProfit) {
        // Null or empty input leaves any earlier flags in place.
        if (DjHelper.isNullOrEmpty(calcProfit))
            return;
        String[] arr = calcProfit.split(",");
        // A list of any other length, such as "1,0", is ignored, so the previous flags stay; if
        // none were set they stay null, which means every kind is computed.
        if (arr.length != 4)
            return;
        mCalcProfit = new boolean[4];
        for (int i = 0; i < mCalcProfit.length; i++) {
            // Only the exact token "1" enables a kind, so "1,0,1,1" enables cash, disables odd
            // lots and enables both margin kinds.
            mCalcProfit[i] = "1".equals(arr[i]);
        }
    }
    
    public Double calcTotalProfit(TradePriceQuery tradePriceQuery, EntryAgent agent, int position) {
        if (tradePriceQuery == null || agent == null) return null;
        HoldingItemSource holdingItem = (HoldingItemSource) agent.getRow(position);
        if (holdingItem == null) return null;
        // A missing or empty field 40206 yields null rather than 0, so callers can tell "no value"
        // apart from a zero sum.
        Field f = holdingItem.getFieldByFID(40206);
        if (f == null || DjHelper.isNullOrEmpty(f.value)) {
            return null;
        }
        
        HoldingDetailEntry entry = (HoldingDetailEntry) holdingItem.getValue();
        
        if (entry == null || entry.arKind == null || entry.arKind.length == 0) {
            return null;
        }
        
        double profit = 0;
        // Index i addresses the same position in arKind and in the aryQtyInfo arrays, which pairs
        // each kind with its own quantities.
        for (int i = 0; i < entry.arKind.length; i++) {
            String kind = entry.arKind[i];
            if (DjHelper.isNullOrEmpty(kind))
                continue;
            // A null mCalcProfit means no flags were parsed, so this kind is always summed.
            if (kind.equalsIgnoreCase(CASH)) {
                if (mCalcProfit != null && mCalcProfit[0] == false)
                    continue;
                profit += calcNetQtyProfit(tradePriceQuery, entry, i);
                continue;
            }
            /** (零股) */
            if (kind.equalsIgnoreCase(ODD)) {
                // ODD uses flag index 1 although its code is "3", because the flag order comes
                // from parseCalcProfit and not from the constant values.
                if (mCalcProfit != null && mCalcProfit[1] == false)
                    continue;
                profit += calcNetQtyProfit(tradePriceQuery, entry, i);
                continue;
            }
            if (kind.equalsIgnoreCase(MARGIN_LONG)) {
                if (mCalcProfit != null && mCalcProfit[2] == false)
                    continue;
                // Margin kinds are valued on the Info0 quantity alone, and kinds matching none of
                // the four codes add nothing.
                profit += calcProfitByQty(tradePriceQuery, entry, i);
                continue;
            }
            if (kind.equalsIgnoreCase(MARGIN_SHORT)) {
                if (mCalcProfit != null && mCalcProfit[3] == false)
                    continue;
                profit += calcProfitByQty(tradePriceQuery, entry, i);
            }
            
        }
        // This can be 0.0 when every kind is skipped or valued at zero, which differs from the
        // null returns above.
        return profit;
    }
    
    /**
     * 計算單一未實現損益
     */
    @Override
    public HoldingProfitInfo computeProfitItem(TradePriceQuery tradePriceQuery, EntryAgent agent, int position) {
        HoldingItemSource holdingItem = (HoldingItemSource) agent.getRow(position);
        if (holdingItem == null) return null;
        Field f = holdingItem.getFieldByFID(40206);
        if (f == null || DjHelper.isNullOrEmpty(f.value)) {
            return null;
        }
        HoldingProfitInfo profitInfo = new HoldingProfitInfo();

        // mProfit can still be null here, because calcTotalProfit returns null for a null
        // tradePriceQuery or an entry without kinds.
        profitInfo.mProfit = calcTotalProfit(tradePriceQuery, agent, position);

        // The text of field 40206 is kept as the currency description.
        profitInfo.mCurrencyDesc = f.value;
        
        HoldingDetailEntry entry = (HoldingDetailEntry) holdingItem.getValue();
        if (entry != null) {
            profitInfo.mCurrency = entry.currency;
        }

        return profitInfo;
    }

    /**
     * 以淨數量(Info1 + Info4 - Info5)計算市值
     * @param tradePriceQuery
     * @param entry
     * @param position
     * @return
     */
    protected double calcNetQtyProfit(TradePriceQuery tradePriceQuery, HoldingDetailEntry entry, int position) {
        try {
            // When a quantity is missing for this position, the kind counts as zero instead of
            // throwing.
            if (entry.aryQtyInfo1Amt.length <= position || entry.aryQtyInfo4Amt.length <= position || entry.aryQtyInfo5Amt.length <= position) {
                return 0;
            }

            int qty1        = Integer.parseInt(entry.aryQtyInfo1Amt[position]);
            int qty4        = Integer.parseInt(entry.aryQtyInfo4Amt[position]);
            int qty5        = Integer.parseInt(entry.aryQtyInfo5Amt[position]);

            // A negative Info0 quantity suppresses the kind, even though Info0 is not part of the
            // net quantity.
            if (Integer.parseInt(entry.aryQtyInfo0Amt[position]) < 0) {
                return 0.0;
            }
            
            // For example, Info1 10, Info4 5 and Info5 3 give a net quantity of 12, which
            // calcMarketValue then prices.
            return calcMarketValue(tradePriceQuery, entry, qty1 + qty4 - qty5);

        } catch (NumberFormatException nfe)
        {

        }
        // This is reached when a quantity is not an integer, or when calcMarketValue cannot parse
        // the price. Both throw NumberFormatException, which is caught here.
        return 0.0;
    }

    /**
     * 以報價*數量計算
     * @param tradePriceQuery
     * @param entry
     * @param position
     * @return
     */
    public double calcProfitByQty(TradePriceQuery tradePriceQuery, HoldingDetailEntry entry, int position) {
        try {

            if (entry.aryQtyInfo0Amt.length > position) {

                int qty = Integer.parseInt(entry.aryQtyInfo0Amt[position]);

                if (qty < 0) return 0.0;

                // For example, an Info0 of "200" at a price of "15.5" gives 3100.0.
                return calcMarketValue(tradePriceQuery, entry, qty);
            }
        } catch (NumberFormatException nfe) {
            // 數量格式錯誤時視為0
        }
        return 0.0;
    }

    public double calcMarketValue(TradePriceQuery tradePriceQuery, HoldingDetailEntry entry, int qty) {
        // The quote is looked up by the entry's xqID, so every kind within one entry is priced
        // from the same quote.
        QuoteFields quoteFields = tradePriceQuery.getTradePriceItem(entry.xqID);
        if (quoteFields == null) {
            return 0.0;
        }
        String priceVal = quoteFields.mPriceValue;
        
        // With mPriceRefPreClose set, a "-" price falls back to mPreClose.
        if (mPriceRefPreClose && "-".equals(quoteFields.mPriceValue)) {
            priceVal = quoteFields.mPreClose;
        }
        
        // A price that is still "-" values the position at zero instead of letting BigDecimal fail
        // to parse it.
        if ("-".equals(priceVal)) {
            return 0.0;
        }

        // BigDecimal keeps the decimal price exact while multiplying, and only the product becomes
        // a double; for example, 12 × "25.35" gives 304.2.
        BigDecimal amount = new BigDecimal(qty).multiply(new BigDecimal(priceVal));
        return amount.doubleValue();
    }
}
