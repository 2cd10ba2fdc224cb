/*
 * Same quick-price button logic as the first stock presenter, but for the second view type.
 * Updates apply only while the view reports the NORMAL state. Symbol and trade type are stored by
 * setters, and updateFieldVisibility reads them to enable limit, up-limit, down-limit,
 * previous-close and five-price buttons. resetFields is not gated by the view state, so it
 * disables the buttons in any state.
 */
package com.garnebex.djmodetrade.order.s.stock;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;

public class TradeOrderStockPresenter2 {
    protected TradeOrderStockView2 mView;

    protected AccountType mCurrentOT;
    protected ProductType mCurrentTT;
    protected SymbolQuery mSymbolData;

    public TradeOrderStockPresenter2(TradeOrderStockView2 view) {
        mView = view;
    }

    public void resetFields() {
        hideFivePriceAndLimit();
    }

    /**
     * In a non-NORMAL view state the following update does nothing, so clearing the symbol there
     * leaves the buttons as they were.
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
     * Outside NORMAL, no button changes. Inside NORMAL, a symbol with normal or odd-lot trading
     * enables all five buttons, and after-hours enables only five-price. Other or null trade types
     * change nothing, and no symbol disables all five.
     */
    public void updateFieldVisibility() {
        if (mView.getViewState() == AbsTradeOrderView2.ViewState.NORMAL) {
            if (mSymbolData != null) {
                if (mCurrentTT == ProductType.STK_NORMAL || mCurrentTT == ProductType.STK_ODD) {
                    //整股 or 零股
                    mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.LIMIT, true);
                    mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.UPLIMIT, true);
                    mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.DOWNLIMIT, true);
                    mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.PRECLOSE, true);
                    mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.FIVEPRICE, true);
                } else if (mCurrentTT == ProductType.STK_AFTER) {
                    //盤後
                    mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.LIMIT, false);
                    mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.UPLIMIT, false);
                    mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.DOWNLIMIT, false);
                    mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.PRECLOSE, false);
                    mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.FIVEPRICE, true);
                }
            }
            else {
                hideFivePriceAndLimit();
            }
        }
    }

    /**
     * Disables all five buttons; called from resetFields and from the no-symbol case.
     */
    private void hideFivePriceAndLimit() {
        mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.FIVEPRICE, false);
        mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.LIMIT, false);
        mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.UPLIMIT, false);
        mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.DOWNLIMIT, false);
        mView.setButtonEnabled(AbsTradeOrderView2.QuickPriceAction.PRECLOSE, false);
    }
}
