/*
 * Turns the current quantity text in an OrderQtyInfo into the quantity to show after a buy-side or
 * sell-side step. It loads the info into QtyRuleCenter through applyParams and then asks a
 * BaseOrderQtyChecker for the next or previous quantity.
 */
package com.garnebex.djmodetrade2.qty;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.i.c.a.checker.BaseOrderQtyChecker;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;

public class DetailQtyCalc extends QtyCalcBase {
    public DetailQtyCalc(OrderParams callback, ProductType tradeType) {
        super(callback, tradeType);
    }

    @Override
    public String buildBuyQtyText(OrderQtyInfo info, boolean fixPrice) {
        String viewQty;
        if (info != null) {
            TradeAccount account = info.tradeAccount;
            String buyQty = info.viewQty;
            String symbolID = info.symbolID;
            StockDetail symbolInfo = info.symbolInfo;
            String lotSize = info.lotSize;
            QtyItem qtyLimit = info.qtyLimit;
            com.garnebex.djcoretrade.data.order.ProductType tt = info.tt;
            // Null or empty text is treated as "0"; a null info gives an empty string instead.
            if (DjHelper.isEmpty(buyQty)) {
                buyQty = "0";
            }
            // applyParams runs before createCalculator, so the rule center already holds this
            // symbol's type, tool, limits and lot size when the checker is fetched.
            applyParams(mTradeType, symbolID, tt, symbolInfo, qtyLimit, lotSize);
            BaseOrderQtyChecker calculator = createCalculator(account, fixPrice);
            // calcQty builds its own checker and returns the default volume with account quantity
            // on and sell side off; that value and the current text go to getNextQty.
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
            String symbolID = info.symbolID;
            StockDetail symbolInfo = info.symbolInfo;
            String lotSize = info.lotSize;
            QtyItem qtyLimit = info.qtyLimit;
            com.garnebex.djcoretrade.data.order.ProductType tt = info.tt;
            if (DjHelper.isEmpty(sellQty)) {
                sellQty = "0";
            }
            applyParams(mTradeType, symbolID, tt, symbolInfo, qtyLimit, lotSize);
            BaseOrderQtyChecker calculator = createCalculator(account, fixPrice);
            // Same flow as the buy side, with getPrevQty in place of getNextQty.
            viewQty = String.valueOf(calculator.getPrevQty(sellQty, calcQty(account, true, fixPrice, false), null));
        } else {
            viewQty = "";
        }

        return viewQty;
    }
}
