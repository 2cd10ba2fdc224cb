/*
 * Steps the option price field up or down by one unit with PriceLimitCalculator when
 * isPriceValid() is false, and resets the price otherwise.
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.PriceSubPresenter2;
import price.step.PriceLimitCalculator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

public class OptionPriceRoundHandler extends PriceSubPresenter2 {

    public OptionPriceRoundHandler(Context context, AbsTradeOrderMultiSubView2 view, ProductType pt) {
        super(context, view, pt);
    }

    @Override
    public void onPriceUp() {
        final String cprice = mView.getCurrentPrice();
        if (!isPriceValid()) {
            // The current text must parse as a double, or parseDouble throws
            // NumberFormatException. The result is formatted with up to two decimals using US
            // symbols, so 13.0 shows as "13".
            double p = PriceLimitCalculator.add(Double.parseDouble(cprice), 1.0);
            DecimalFormat df = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us);
            String s = df.format(new BigDecimal(p));
            // The view is changed only if the text differs and fits in nine characters. For
            // example, 1234567.125 formats as "1234567.12", which is ten characters and is
            // rejected.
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
            // Same path as onPriceUp, going down.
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

}
