/*
 * Price presenter that OptionMOrderController creates on each reset. It steps the price by one
 * unit in the same way as the round handler, and setResetToDefault decides whether the held price
 * goes into the view or the view falls back to a select-price hint.
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

import android.content.Context;
import android.content.res.Resources;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.ForceUpdatePricePresenter;
import price.step.PriceLimitCalculator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

public class OptionPriceViewHandler extends ForceUpdatePricePresenter {

    public OptionPriceViewHandler(Context context, AbsTradeOrderMultiSubView2 view, ProductType pt) {
        super(context, view, pt);
    }

    @Override
    public void onPriceUp() {
        final String cprice = mView.getCurrentPrice();
        if (!isPriceValid()) {
            // Formats with up to two decimals and US symbols, so a result of 13.0 becomes "13".
            // Text that isn't numeric makes parseDouble throw.
            double p = PriceLimitCalculator.add(Double.parseDouble(cprice), 1.0);
            DecimalFormat df = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us);
            String s = df.format(new BigDecimal(p));
            // The view is left alone when the formatted value is unchanged or longer than nine
            // characters, as "1234567.12" would be.
            if (!s.equals(cprice) && s.length() <= 9) {
                mView.setCurrentPrice(s);
            }
        } else {
            resetPrice();
        }
    }

    @Override
    public void onPriceDown() {
        final String cprice = mView.getCurrentPrice();
        if (!isPriceValid()) {
            double p = PriceLimitCalculator.subtract(Double.valueOf(Double.parseDouble(cprice)), Double.valueOf(1.0));
            DecimalFormat df = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us);
            String s = df.format(new BigDecimal(p));
            if (!s.equals(cprice) && s.length() <= 9) {
                mView.setCurrentPrice(s);
            }
        } else {
            resetPrice();
        }
    }

    @Override
    public void setResetToDefault(boolean ipt) {
        // False with symbol data writes mCurrentPrice into the view only when the force flag is
        // set, or when the view is order-ready and the price is numeric. The flag is cleared only
        // after a write, so a forced update that isn't written yet stays pending.
        if (!ipt && mSymbolData != null) {
            logger.debug("{}, refreshPriceView, mCurrentPrice={}, view.mPrice={}, isNumeric={}", TAG, mCurrentPrice , mView.getCurrentPrice(), TradeUtil.isNumeric(mCurrentPrice));
            mView.getCurrentPrice();
            if (mForceUpdate || (mView.isOrderReady() && TradeUtil.isNumeric(mCurrentPrice))) {
                logger.debug("{}, refreshPriceView, update");
                mView.setCurrentPrice(mCurrentPrice);
                mForceUpdate = false;
            }
        } else {
            // True, or no symbol data, shows the select-price hint and turns off limit mode
            // instead of touching the price text.
            Resources res = mContext.getResources();
            mView.setPriceHintText(res.getString(AppResources.StringIds.string_hint_select_price));
            mView.setLimitMode(false);
        }
    }
}
