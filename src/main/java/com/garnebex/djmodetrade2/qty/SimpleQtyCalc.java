/*
 * Steps order quantity text the same way DetailQtyCalc does but reads the OrderQtyInfo fields
 * directly. A null info gives an empty string and empty text counts as "0"; applyParams loads the
 * rule center before the checker is built, and the buy side uses getNextQty while the sell side
 * uses getPrevQty, each with the default volume from calcQty.
 */
package com.garnebex.djmodetrade2.qty;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.i.c.a.checker.BaseOrderQtyChecker;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;

public class SimpleQtyCalc extends QtyCalcBase {
    public SimpleQtyCalc(OrderParams callback, ProductType tradeType) {
        super(callback, tradeType);
    }

    @Override
    public String buildBuyQtyText(OrderQtyInfo info, boolean fixPrice) {
        String viewQty;
        if (info != null) {
            TradeAccount account = info.tradeAccount;
            String buyQty = info.viewQty;
            if (DjHelper.isEmpty(buyQty)) {
                buyQty = "0";
            }
            applyParams(mTradeType, info.symbolID, info.tt, info.symbolInfo, info.qtyLimit, info.lotSize);
            BaseOrderQtyChecker calculator = createCalculator(account, fixPrice);
            // calcQty is called with account quantity on and sell side off for both buy and sell.
            viewQty = String.valueOf(calculator.getNextQty(buyQty, calcQty(account, true, fixPrice, false), null));
        } else {
            viewQty = "";
        }

        return viewQty;
    }

    @Override
    public String buildSellQtyText(OrderQtyInfo info, boolean fixPrice) {
        String viewQty;
        if (info != null) {
            TradeAccount account = info.tradeAccount;
            String sellQty = info.viewQty;
            if (DjHelper.isEmpty(sellQty)) {
                sellQty = "0";
            }
            applyParams(mTradeType, info.symbolID, info.tt, info.symbolInfo, info.qtyLimit, info.lotSize);
            BaseOrderQtyChecker calculator = createCalculator(account, fixPrice);
            viewQty = String.valueOf(calculator.getPrevQty(sellQty, calcQty(account, true, fixPrice, false), null));
        } else {
            viewQty = "";
        }

        return viewQty;
    }
}
