/*
 * Presenter for the overseas order form that passes the trade-unit values from
 * AbsTradeUnitPresenter on to a TradeOrderOverseaView2. The current symbol and order side live in
 * the base fields, and each apply hook maps to a single view call. refresh() calls the base
 * reset() before updateButtons(), which sets whether the calc-stock row is visible from the tab.
 */
package com.garnebex.djmodetrade.order.s.oversea;

import android.content.Context;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djmodetrade.order.controller.AbsTradeUnitPresenter;

public class TradeOrderOverseaController22 extends AbsTradeUnitPresenter {

    /**
     * Assigned in the constructor and used by every apply hook and button method.
     */
    protected TradeOrderOverseaView2 mView;

    public TradeOrderOverseaController22(Context context, OrderSide orderSide, TradeOrderOverseaView2 view){
        super(context, orderSide);
        mView = view;
    }

    /**
     * Sets the symbol to null and leaves the order side as it is.
     */
    public void refreshUnitMode() {
        mSymbolData = null;
    }

    public void refresh() {
        reset();
        updateButtons();
    }

    @Override
    public void setSymbolData(SymbolQuery SymbolData){
        mSymbolData = SymbolData;
    }

    @Override
    public void setTabType(OrderSide orderSide){
        mTabType = orderSide;
    }

    /**
     * Shows the calc-stock row for B and hides it for S; any other side, null included, changes
     * nothing.
     */
    public void updateButtons(){
        if (mTabType == OrderSide.B) {
            enableBuyButton();
        } else if (mTabType == OrderSide.S) {
            enableSellButton();
        }
    }

    private void enableBuyButton(){
        mView.setInfoCalcStockVisible(true);
    }

    private void enableSellButton(){
        mView.setInfoCalcStockVisible(false);
    }

    @Override
    protected void applyUnitText(String value) {
        mView.setInfoCalcStockValue(value);
    }

    @Override
    protected void applyUnitEnabled(boolean enabled) {
        mView.setInfoCalcStockProgressVisible(enabled);
    }

    @Override
    protected void applyTradeUnitValue(String value) {
        mView.refreshInfoTradeUnitValue(value);
    }

    @Override
    protected void applyOddLotMode(boolean isOddLotMode) {
        // In odd-lot mode the trade-unit row is shown, otherwise it is hidden.
        mView.setInfoTradeUnitVisible(isOddLotMode);
    }
}
