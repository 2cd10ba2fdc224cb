/*
 * Drives the quantity field from a quantity-rule checker instead of fixed step and limits. The +/-
 * buttons ask the checker that getQtyRulePattern returns for the view's account for the next or
 * previous quantity, using the current text and the maximum from getMaxQty, and always write the
 * answer back. formatQty uses the same checker. Setting a symbol clears that symbol's data in
 * QtyRuleCenter, and enables the controls only for a non-null symbol while the view is in the
 * NORMAL state.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.checker.BaseOrderQtyChecker;
import com.garnebex.djmodetrade.order.base.OrderRuleBase;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 依數量規則計算Qty並設至View上
 */
public abstract class ViewQtyHandler extends OrderRuleBase implements
        AbsTradeOrderView2.QtySelectClickListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();

    /**
     * 由Parent專屬來的View
     */
    protected AbsTradeOrderMultiSubView2 mView;
    /**
     * 目前使用的商品
     */
    protected String mSymbolData;

    public ViewQtyHandler(Context activityContext, AbsTradeOrderMultiSubView2 orderView, ProductType stockType) {
        mContext = activityContext;
        mView = orderView;
        mSymbolType = stockType;
    }

    /**
     * 設定商品
     */
    public void setSymbolData(String symbolData) {
        mSymbolData = symbolData;

        // A null symbol, or a view in any other state, leaves the controls as they are.
        if (symbolData != null && mView.getViewState() == AbsTradeOrderMultiSubView2.ViewState.NORMAL) {
            mView.setControlsEnabled(true, true);
        }

        // Runs for every call, including a null symbol.
        QtyRuleCenter.clearData(symbolData);
    }

    /**
     * 設定是否重設為預設Qty
     *
     * @param resetToDefault 是否重設為預設Qty
     */
    @Override
    public void setResetToDefault(boolean resetToDefault) {
        this.isResetToDefault = resetToDefault;
    }


    @Override
    public void onQtyUp() {
        logger.debug("TRACE_QTY_HANDLER, onQtyIncreaseClicked");

        String currentQty = mView.getCurrentQty();
        int maxQty = getMaxQty(mView.getTradeAccount(), true);
        // The checker computes the step from the raw text and the maximum, and the result is
        // written even when it equals the current value.
        int newQty = getQtyRulePattern(mView.getTradeAccount()).getNextQty(currentQty, maxQty, null);
        mView.setCurrentQty(String.valueOf(newQty));
    }

    @Override
    public void onQtyDown() {
        logger.debug("TRACE_QTY_HANDLER, onQtyDecreaseClicked");

        String currentQty = mView.getCurrentQty();
        int maxQty = getMaxQty(mView.getTradeAccount(), true);
        int newQty = getQtyRulePattern(mView.getTradeAccount()).getPrevQty(currentQty, maxQty, null);
        mView.setCurrentQty(String.valueOf(newQty));
    }

    /**
     * 格式化Qty
     *
     * @param qty Qty
     */
    public String formatQty(String qty) {
        BaseOrderQtyChecker pattern = getQtyRulePattern(mView.getTradeAccount());
        // Non-numeric text, or an account with no checker, is returned unchanged.
        if (TradeUtil.isNumeric(qty) && pattern != null) {
            return pattern.formatQty(qty);
        } else {
            return qty;
        }
    }

    /**
     * 代入預設股数Qty
     */
    protected void applyDefaultQty(boolean restoreCurrentQty) {
        // Unlike the base handler, the default is the maximum from getMaxQty for the view's
        // account.
        int newQty = getMaxQty(mView.getTradeAccount(), restoreCurrentQty);
        mView.setCurrentQty(String.valueOf(newQty));
    }
}
