/*
 * Quantity checker for lot-based orders that steps by one through a DefaultQtyAlgorithm with a
 * 9-digit ceiling. Caller limits take priority; without them, the default max is one less than the
 * data center's lot size, and the default min comes from the data center's QtyItem. Validation is
 * inherited from the base class.
 */
package com.garnebex.djcoretrade.i.c.a.checker;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.algorithm.BaseQtyAlgorithm;
import com.garnebex.djcoretrade.i.c.a.algorithm.DefaultQtyAlgorithm;
import com.garnebex.djcoretrade.i.c.a.datacenter.TradeOrderQtyRuleDataCenter;

public class LotOrderQtyChecker extends BaseOrderQtyChecker {
    private BaseQtyAlgorithm mTradeOrderQtyRuleAlgorithm;

    /**
     * The algorithm must exist before setMaxDigit runs, because the override forwards the digit
     * count to it; 9 digits gives a 999999999 ceiling.
     */
    public LotOrderQtyChecker(TradeOrderQtyRuleDataCenter dc) {
        super(dc);
        mTradeOrderQtyRuleAlgorithm = new DefaultQtyAlgorithm();
        setMaxDigit(9);
    }

    @Override
    public void setMaxDigit(int digit) {
        // Keeps the checker's digit count and the algorithm's ceiling in step.
        super.setMaxDigit(digit);
        mTradeOrderQtyRuleAlgorithm.setUplimitDigits(digit);
    }

    /**
     * The base constructor calls this before mTradeOrderQtyRuleAlgorithm is assigned, so it must
     * not touch that field.
     */
    @Override
    protected void initRules() {

    }

    @Override
    public int getNextQty(String tcode, int unit, Pair2<String, String> minmaxQty) {
        String max, min;
        // first is the max and second the min; a null pair falls back to both defaults together.
        if (minmaxQty != null) {
            max = minmaxQty.first;
            min = minmaxQty.second;
        } else {
            max = getDefaultMaxQty();
            min = getDefaultMinQty();
        }
        return mTradeOrderQtyRuleAlgorithm.getNextQty(tcode, unit, max, min, getLotSizeValue());
    }

    @Override
    public int getPrevQty(String tcode, int unit, Pair2<String, String> minmaxQty) {
        String max, min;
        if (minmaxQty != null) {
            max = minmaxQty.first;
            min = minmaxQty.second;
        } else {
            max = getDefaultMaxQty();
            min = getDefaultMinQty();
        }
        return mTradeOrderQtyRuleAlgorithm.getPrevQty(tcode, unit, max, min, getLotSizeValue());
    }

    /**
     * With symbol data present and a positive lot size, the max is one less than the lot size,
     * e.g. lot '1000' gives '999'; otherwise the product-type default from the base class is used.
     */
    @Override
    protected String getDefaultMaxQty() {
        final ProductType currentTT = mDataCenter.getCurrentTT();
        final String data = mDataCenter.getSymbolData();
        final StockDetail stockInfo = mDataCenter.getSymbolInfo();
        final String lotSize = mDataCenter.getLotSize();

        final String defaultUplimitQty = getDefaultUplimitQty(currentTT, stockInfo);
        String ret = defaultUplimitQty;

        if (data != null && TradeUtil.isPositiveNumber(lotSize)) {
            ret = String.valueOf(Integer.parseInt(lotSize) - 1);
        }

        return ret;
    }

    /**
     * Uses the limit item's min only when both symbol data and the limit item are set; otherwise
     * it returns '1'.
     */
    @Override
    protected String getDefaultMinQty() {
        final String data = mDataCenter.getSymbolData();
        final QtyItem qtyLimitItem = mDataCenter.getQtyLimitItem();

        String ret = "1";

        if (data != null && qtyLimitItem != null) {
            ret = String.valueOf(qtyLimitItem.min);
        }

        return ret;
    }

    /**
     * The quantity is returned unchanged.
     */
    @Override
    public String formatQty(String qty) {
        return qty;
    }

}
