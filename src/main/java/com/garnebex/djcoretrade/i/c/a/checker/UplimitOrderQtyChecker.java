/*
 * Quantity checker whose default upper limit is the data center's QtyItem max, stepping by one
 * through a DefaultQtyAlgorithm with a 9-digit ceiling. Caller-supplied max and min strings take
 * priority over the data-center defaults. The numeric lot size is also passed to the algorithm,
 * and validation is inherited from the base class.
 */
package com.garnebex.djcoretrade.i.c.a.checker;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.i.c.a.algorithm.BaseQtyAlgorithm;
import com.garnebex.djcoretrade.i.c.a.algorithm.DefaultQtyAlgorithm;
import com.garnebex.djcoretrade.i.c.a.datacenter.TradeOrderQtyRuleDataCenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UplimitOrderQtyChecker extends BaseOrderQtyChecker {
    /**
     * Hides the base logger, so inherited base methods still log under BaseOrderQtyChecker.
     */
    protected final Logger logger = LoggerFactory.getLogger(UplimitOrderQtyChecker.class);
    private BaseQtyAlgorithm mTradeOrderQtyRuleAlgorithm;

    public UplimitOrderQtyChecker(TradeOrderQtyRuleDataCenter dc) {
        // The algorithm is assigned after super returns, so it does not exist yet while the base
        // constructor runs initRules.
        super(dc);
        mTradeOrderQtyRuleAlgorithm = new DefaultQtyAlgorithm();
        // This must follow the algorithm assignment, since the override forwards the digit count
        // to it.
        setMaxDigit(9);
    }

    @Override
    public void setMaxDigit(int digit) {
        super.setMaxDigit(digit);
        mTradeOrderQtyRuleAlgorithm.setUplimitDigits(digit);
    }

    @Override
    protected void initRules() {

    }

    @Override
    public int getNextQty(String tcode, int unit, Pair2<String, String> minmaxQty) {
        String max, min;
        // first is the max and second the min; a null pair falls back to both data-center
        // defaults.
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
     * Uses the limit item's max only when both symbol data and the limit item are set. Without
     * symbol data, an odd-lot type gives '999' and a null type gives '499'.
     */
    @Override
    protected String getDefaultMaxQty() {
        final ProductType currentTT = mDataCenter.getCurrentTT();
        final String data = mDataCenter.getSymbolData();
        final StockDetail stockInfo = mDataCenter.getSymbolInfo();
        final QtyItem qtyLimitItem = mDataCenter.getQtyLimitItem();

        final String defaultUplimitQty = getDefaultUplimitQty(currentTT, stockInfo);
        String ret = defaultUplimitQty;

        if (data != null && qtyLimitItem != null) {
            ret = String.valueOf(qtyLimitItem.max);
        }

        return ret;
    }

    /**
     * Uses the limit item's min under the same condition as the max, otherwise '1'.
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
     * Default: no need to format
     */
    @Override
    public String formatQty(String qty) {
        return qty;
    }
}
