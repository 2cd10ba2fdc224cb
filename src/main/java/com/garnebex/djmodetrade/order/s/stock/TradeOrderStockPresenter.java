/*
 * Enables or disables the five quick-price buttons (limit, up-limit, down-limit, previous close,
 * five-price) of the stock order view. The choice depends on whether a symbol is set and on the
 * trade session type. The setters only store state, so updateFieldVisibility must be called after
 * setSymbolData or setTradeType for the buttons to change; clearSymbol does this itself.
 */
package com.garnebex.djmodetrade.order.s.stock;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;

public class TradeOrderStockPresenter {
    protected TradeOrderStockView mView;

    protected AccountType mCurrentOT;
    protected ProductType mCurrentTT;
    protected SymbolQuery mSymbolData;

    public TradeOrderStockPresenter(TradeOrderStockView view) {
        mView = view;
    }

    /**
     * Disables all five buttons whatever symbol or trade type is stored.
     */
    public void resetFields() {
        hideFivePriceAndLimit();
    }

    /**
     * With the symbol cleared, the following update always lands in the disable-all branch.
     */
    public void clearSymbol() {
        mSymbolData = null;
        updateFieldVisibility();
    }

    public void setSymbolData(SymbolQuery symbolData) {
        mSymbolData = symbolData;
    }

    public void setTradeType(ProductType tt) {
        mCurrentTT = tt;
    }

    public void setOrderType(AccountType ot) {
        mCurrentOT = ot;
    }

    /**
     * With a symbol, normal or odd-lot trading enables all five buttons, and after-hours trading
     * enables only five-price. Any other trade type, including null, leaves the buttons unchanged.
     * Without a symbol, all five are disabled.
     */
    public void updateFieldVisibility() {
        if (mSymbolData != null) {
            if (mCurrentTT == ProductType.STK_NORMAL || mCurrentTT == ProductType.STK_ODD) {
                //整股 or 零股
                mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.LIMIT, true);
                mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.UPLIMIT, true);
                mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.DOWNLIMIT, true);
                mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.PRECLOSE, true);
                mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.FIVEPRICE, true);
            }
            else if (mCurrentTT == ProductType.STK_AFTER) {
                //盤後
                mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.LIMIT, false);
                mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.UPLIMIT, false);
                mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.DOWNLIMIT, false);
                mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.PRECLOSE, false);
                mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.FIVEPRICE, true);
            }
        }
        else {
            hideFivePriceAndLimit();
        }
    }

    /**
     * Disables every quick-price button in one pass, shared by reset and the no-symbol case.
     */
    private void hideFivePriceAndLimit() {
        mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.FIVEPRICE, false);
        mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.LIMIT, false);
        mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.UPLIMIT, false);
        mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.DOWNLIMIT, false);
        mView.setButtonEnabled(AbsTradeOrderView.QuickPriceAction.PRECLOSE, false);
    }
}
