/*
 * Sets whether the AbsTradeOrderMultiSubView2 quantity input is editable for futures and options
 * panels and writes its info value, using "-" as the empty placeholder. reset puts the order type
 * back to F_AUTO and the mode to SINGLE, then reapplies the layout; refresh reapplies the layout
 * with the stored order type and then blanks the value.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.AccountType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeInfoController2 {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected Context mContext;

    protected AbsTradeOrderMultiSubView2 mView;

    protected ProductType mSymbolType;

    private String TAG = getClass().getSimpleName();

    protected AbsTradeOrderMultiView.TradeMode mSMType;
    protected AccountType mOrderType;

    public TradeInfoController2(Context context, AbsTradeOrderMultiSubView2 view, ProductType symbolType) {
        mContext = context;
        mView = view;

        mSymbolType = symbolType;
    }

    public void reset() {
        mOrderType = AccountType.F_AUTO;
        mSMType = AbsTradeOrderMultiView.TradeMode.SINGLE;
        updateInfoGroupLayout();
    }

    public void refresh() {
        updateInfoGroupLayout();
        showEmptyBailMoney();
    }

    public void setBailMoneyValue(String value) {
        logger.debug("{}, setBailMoneyValue, value={}", TAG, value);
        mView.refreshInfoValue(value);
    }

    public void setOrderType(AccountType orderType) {
        mOrderType = orderType;
    }

    /**
     * Product types other than Future, FutureM, Option and OptionM are left untouched. For those
     * four, only F_OFFSET disables quantity; any other order type, null included, enables it, so a
     * FutureM panel whose type was set to F_OFFSET gets a read-only quantity.
     */
    public void updateInfoGroupLayout() {
        logger.debug("{}, updateInfoGroupLayout, mOrderType={}", TAG, mOrderType);
        if (mSymbolType == ProductType.Future || mSymbolType == ProductType.FutureM ||
                mSymbolType == ProductType.Option || mSymbolType == ProductType.OptionM) {
            if (mOrderType == AccountType.F_OFFSET) {
                mView.setQtyEnabled(false);
            } else {
                mView.setQtyEnabled(true);
            }
        }
    }

    public void showEmptyBailMoney() {
        mView.refreshInfoValue("-");
    }

    public void setInfoEnabled(boolean enable) {
        mView.setInfoProgressVisible(enable);
    }
}
