/*
 * Steps order quantities on an AbsTradeOrderView2 and leaves the arithmetic to a quantity rule
 * pattern chosen by trade account. Callers supply symbol data, account type and trade-ID result,
 * and setSymbolData also passes the lot size to QtyRuleCenter. Each click calls refreshLimits(),
 * asks the pattern for the next or previous quantity bounded by getMaxQty, and writes the result
 * to the view. Button enabling is only changed while the view is in its NORMAL state.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djmodetrade.order.OrderDataConverter;
import com.garnebex.djmodetrade.order.base.OrderRuleBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QtyHandler extends OrderRuleBase
        implements AbsTradeOrderView2.QtySelectClickListener {

    private static final Logger logger = LoggerFactory.getLogger(QtyHandler.class);

    protected AbsTradeOrderView2 mView;
    protected boolean mIsNonLotSize;
    protected SymbolQuery mSymbolData;
    protected AccountType mCurrentOT;
    protected PairLotSizeResult mTradeIDResult;

    public QtyHandler(Context context, AbsTradeOrderView2 view, ProductType productType) {
        this.mContext = context;
        this.mView = view;
        this.mSymbolType = productType;
    }

    public void setIsEmgTTTypeNormal(boolean isEmgTRTypeNormal) {
        this.mIsEmgTTTypeNormal = isEmgTRTypeNormal;
    }

    /**
     * 調整數量前先更新上下限
     */
    public abstract void refreshLimits();

    /**
     * QtyRuleCenter is called statically, so the lot size set here is not tied to this handler
     * instance; missing data or base info sets it to null.
     */
    public void setSymbolData(SymbolQuery data) {
        this.mSymbolData = data;

        if (data != null && data.symbolBaseInfo != null) {
            if (mView.getViewState() == AbsTradeOrderView2.ViewState.NORMAL) {
                mView.setQtyEnabledFlags(true, true);
            }
            QtyRuleCenter.setLotSize(data.lotSize);
        } else {
            QtyRuleCenter.setLotSize((String) null);
        }
    }

    public void setCurrentOT(AccountType currentOT) {
        mCurrentOT = currentOT;
    }

    public void setTradeIDResult(PairLotSizeResult value) {
        mTradeIDResult = value;
    }

    public boolean isNonLotSize() {
        return mIsNonLotSize;
    }

    /**
     * An empty field is treated as "0". The pattern receives the current text, the account's
     * default max and a null third argument, and its result is written even when unchanged.
     */
    @Override
    public void onQtyUp() {
        logger.debug("TRACE_QTY_HANDLER, onQtyIncreaseClicked");
        refreshLimits();
        String qty = mView.getCurrentQty();
        if (DjHelper.isNullOrEmpty(qty)) {
            qty = "0";
        }
        int value = getQtyRulePattern(mView.getTradeAccount()).getNextQty(
                qty, getMaxQty(mView.getTradeAccount(), true), null);
        mView.setCurrentQty(String.valueOf(value));
    }

    /**
     * Unlike onQtyUp, an empty field is passed unchanged to getPrevQty.
     */
    @Override
    public void onQtyDown() {
        logger.debug("TRACE_QTY_HANDLER, onQtyDecreaseClicked");
        refreshLimits();
        String qty = mView.getCurrentQty();
        int value = getQtyRulePattern(mView.getTradeAccount()).getPrevQty(
                qty, getMaxQty(mView.getTradeAccount(), true), null);
        mView.setCurrentQty(String.valueOf(value));
    }

    /**
     * Shows getMaxQty's default for the account; unlike OverseaQtyHandler, no quantity field is
     * stored.
     */
    protected void resetCurrentQty(boolean isInit) {
        int value = getMaxQty(mView.getTradeAccount(), isInit);
        mView.setCurrentQty(String.valueOf(value));
    }

    /**
     * Same whole-lot rule as OverseaQtyHandler: -1 or a multiple of 1000 means no unit. For other
     * lot sizes the unit label appears only once the quantity field has text.
     */
    protected void updateNonLotSizeState() {
        // 無整股以外的考量
        if (mSymbolType == ProductType.Oversea) return;

        int lotSize = getLotSize();
        if (lotSize == -1
                || (lotSize % 1000 == 0)) {
            mIsNonLotSize = false;
            mView.setQtyHasUnit(false);
            if (mView.getViewState() == AbsTradeOrderView2.ViewState.NORMAL) {
                mView.setQtyEnabledFlags(true, true);
            }
        } else {
            mIsNonLotSize = true;
            Pair2<Integer, Integer> stockType
                    = OrderDataConverter.toStockTypePair(mTradeIDResult, mSymbolData.symbolBaseInfo);
            if (stockType != null) {
                mView.setQtyUnitText(TradeUtil.getUnitText(mContext, mSymbolType, stockType.first, stockType.second));
            } else {
                mView.setQtyUnitText("");
            }

            // The view's quantity text must be non-null here.
            if (mView.getCurrentQty().length() > 0) {
                mView.setQtyHasUnit(true);
            } else {
                mView.setQtyHasUnit(false);
            }

            if (mView.getViewState() == AbsTradeOrderView2.ViewState.NORMAL) {
                mView.setQtyEnabledFlags(true, true);
            }
        }
    }
}
