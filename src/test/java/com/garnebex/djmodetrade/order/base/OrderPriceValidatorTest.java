/*
 * Checks OrderPriceValidator.validateStockPrice against a spread table installed in AppObjectStore
 * and a symbol that points at that table. Limits of "13.00" and "11.00" are passed after the
 * price. Empty, non-numeric and zero prices give RESULT_PRICE_INVALID. A price off the tick grid
 * or outside the limits gives RESULT_PRICE_INVALID_CONTINUE. An on-grid price inside the limits is
 * valid. An STK_AFTER order is valid even when empty. OrderValidator.validatePrice is held to the
 * same zero rule.
 */
package com.garnebex.djmodetrade.order.base;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult.QtyCheckStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The price rules a stock order box checks before it sends: an empty field, a price off the
 * symbol's tick step, a zero price, a price past the day's limits, and the after-hours order that
 * is not checked.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPriceValidatorTest {

    /**
     * Rebuilt before each test by setUp; the table itself lives in the shared AppObjectStore
     * rather than in a field.
     */
    private Context ctx;
    private TradeSymbolInfo symbol;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        SpreadTable table = new SpreadTable();
        // Market type 1: 0.05 below 50, 0.1 from 50 on.
        table.put(new Spread(1, 2, Arrays.asList(
                new Spread.Band(0, 50, 0.05),
                new Spread.Band(50, Double.MAX_VALUE, 0.1))));
        // Stored under the SpreabTable key exactly as spelled; the validator finds the bands
        // through this store.
        AppObjectStore.put(DataTableType.SpreabTable, table);
        // sp and dp are given the same 1 and 2 that the Spread above is built with.
        symbol = new TradeSymbolInfo("2330.TW") {{
            sp = 1;
            dp = 2;
        }};
    }

    /**
     * Fixes every argument except the order product code and the price: PriceType.None, false, an
     * upper limit of "13.00" and a lower limit of "11.00". Only the status in result is returned.
     */
    private QtyCheckStatus check(com.garnebex.djcoretrade.data.order.ProductType code, String price) {
        return OrderPriceValidator.validateStockPrice(ctx, symbol, ProductType.Stock, code,
                PriceType.None, false, price, "13.00", "11.00").result;
    }

    @Test
    public void typedPriceIsCheckedForEmptyTickZeroAndLimits() {
        assertEquals(QtyCheckStatus.RESULT_PRICE_INVALID, check(com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL, ""));
        // 12.35 is below 50, so the step is 0.05. 12.35 = 247 × 0.05 and lies between 11.00 and
        // 13.00, so it is valid.
        assertEquals(QtyCheckStatus.RESULT_PRICE_VALID, check(com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL, "12.35"));
        // 12.33 is not a multiple of 0.05, which gives the CONTINUE status rather than a plain
        // refusal.
        assertEquals(QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE, check(com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL, "12.33"));
        // A zero price is refused outright, with or without limits.
        assertEquals(QtyCheckStatus.RESULT_PRICE_INVALID, OrderPriceValidator.validateStockPrice(ctx, symbol,
                ProductType.Stock, com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL, PriceType.None, false, "0", "", "").result);
        // The same zero price with the 13.00/11.00 limits is still a plain refusal.
        assertEquals(QtyCheckStatus.RESULT_PRICE_INVALID, check(com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL, "0"));
        // 13.05 is on the grid but 0.05 above the upper limit.
        assertEquals(QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE, check(com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL, "13.05"));
        // 10.95 is on the grid but 0.05 below the lower limit.
        assertEquals(QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE, check(com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL, "10.95"));
        // Unparseable text is treated like an empty field.
        assertEquals(QtyCheckStatus.RESULT_PRICE_INVALID, check(com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL, "abc"));
    }

    @Test
    public void orderValidatorRefusesAZeroPriceWithLimits() {
        // The general validator takes the same argument list and refuses zero the same way.
        assertEquals(QtyCheckStatus.RESULT_PRICE_INVALID, OrderValidator.validatePrice(ctx, symbol, ProductType.Stock,
                com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL, PriceType.None, false, "0", "13.00", "11.00").result);
    }

    @Test
    public void afterHoursStockPriceIsNotChecked() {
        // STK_AFTER skips every check, so even an empty field passes.
        assertEquals(QtyCheckStatus.RESULT_PRICE_VALID,
                check(com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER, ""));
    }
}
