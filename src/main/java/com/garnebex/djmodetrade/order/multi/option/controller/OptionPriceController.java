/*
 * Moves the view's price text down or up by 1.0 using PriceLimitCalculator. It steps only when
 * isPriceValid returns false and calls resetPrice otherwise. The new value is formatted to at most
 * two decimals and written back only if the text actually changes and stays within nine
 * characters.
 */
package com.garnebex.djmodetrade.order.multi.option.controller;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView;
import com.garnebex.djmodetrade.order.multi.PriceSubPresenter;
import price.step.PriceLimitCalculator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

public class OptionPriceController extends PriceSubPresenter {

    public OptionPriceController(Context context, AbsTradeOrderMultiSubView view, ProductType productType) {
        super(context, view, productType);
    }

    @Override
    public void onPriceDown() {
        String priceStr = super.mView.getCurrentPrice();

        if (!isPriceValid()) {
            double minPrice = PriceLimitCalculator.subtract(Double.parseDouble(priceStr), 1.0);
            // The "#0.##" pattern keeps at least one integer digit, drops trailing zeros and
            // rounds to two decimals, using the symbols from QuoteFormatUtil.
            DecimalFormat form = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us);
            BigDecimal tmp = new BigDecimal(minPrice);
            // The nine-character cap blocks values that grow too wide. For example, "123456789"
            // stepped up gives "123456790", which is written, but "999999999" gives "1000000000",
            // ten characters, and the view keeps its old price.
            String tmpStr = form.format(tmp);

            //檢查value是否不同
            if (!tmpStr.equals(priceStr) && tmpStr.length() <= 9) {
                super.mView.setCurrentPrice(tmpStr);
            }
        } else
            resetPrice();
    }

    @Override
    public void onPriceUp() {
        String priceStr = super.mView.getCurrentPrice();
        if (!isPriceValid()) {

            // Mirrors onPriceDown with addition. For example, "12.5" becomes 13.5 and is shown as
            // "13.5".
            double maxPrice = PriceLimitCalculator.add(Double.valueOf(Double.parseDouble(priceStr)), Double.valueOf(1.0));
            DecimalFormat form = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us);
            BigDecimal tmp = new BigDecimal(maxPrice);
            String tmpStr = form.format(tmp);

            //檢查value是否不同
            if (!tmpStr.equals(priceStr) && tmpStr.length() <= 9) {
                super.mView.setCurrentPrice(tmpStr);
            }
        } else
            resetPrice();
    }
}
