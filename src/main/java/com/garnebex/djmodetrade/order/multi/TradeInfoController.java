/*
 * Decides, for futures and options panels, whether the sub view's quantity input is editable based
 * on the current order type, and writes the info value text, with "-" as the empty placeholder.
 * reset restores order type F_AUTO and mode SINGLE before reapplying the layout, while refresh
 * reapplies the layout with the stored order type and then blanks the value.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.AccountType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls the info group of a sub-order panel: whether quantity can be edited, and the text shown
 * through refreshInfoValue.
 */
public class TradeInfoController {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected Context mContext;

    protected AbsTradeOrderMultiSubView mView;

    protected ProductType mSymbolType;

    private String TAG = getClass().getSimpleName();

    protected AbsTradeOrderMultiView.TradeMode mSMType;
    protected AccountType mOrderType;

    public TradeInfoController(Context context, AbsTradeOrderMultiSubView view, ProductType symbolType) {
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
     * Only Future, FutureM, Option and OptionM panels are affected; other product types keep
     * whatever quantity state they had. F_OFFSET disables quantity, and any other value, including
     * null before reset or setOrderType, enables it, so an Option panel after reset has quantity
     * enabled.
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
