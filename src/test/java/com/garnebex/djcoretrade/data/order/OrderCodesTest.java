package com.garnebex.djcoretrade.data.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the codes the trade server sends in orders, matches and holdings are read back into the
 * order model: the order type per market, the price type and the buy/sell side.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderCodesTest {

    @Test
    public void orderTypeCodeIsReadPerMarket() {
        int stock = AccountType.STOCK.getVersionCode();
        int futOpt = AccountType.FUTOPT.getVersionCode();

        assertEquals(AccountType.STK_CASH, AccountType.fromCodes(stock, 0));
        assertEquals(AccountType.STK_MARGIN_SHORT, AccountType.fromCodes(stock, 2));
        assertEquals(AccountType.STK_DAYTRADE, AccountType.fromCodes(stock, 16));
        assertEquals(AccountType.STK_SELL_SHORT, AccountType.fromCodes(stock, 17));
        // 4 is day trade for futures but nothing for stocks; 16 the other way round.
        assertEquals(AccountType.None, AccountType.fromCodes(stock, 4));
        assertEquals(AccountType.F_DAYTRADE, AccountType.fromCodes(futOpt, 4));
        assertEquals(AccountType.None, AccountType.fromCodes(futOpt, 16));
        assertEquals(AccountType.F_OPENINT, AccountType.fromCodes(futOpt, 0));
        assertEquals(AccountType.F_AUTO, AccountType.fromCodeString(futOpt, "2"));
        assertEquals(AccountType.None, AccountType.fromCodes(7, 0));
    }

    @Test
    public void priceTypeCodeZeroIsLimitAndUnknownCodesAreNone() {
        assertEquals(PriceType.LIMIT, PriceType.fromCode(0));
        assertEquals(PriceType.MARKET, PriceType.fromCode(4));
        assertEquals(PriceType.MARKETRANGE, PriceType.fromCode(24));
        assertEquals(PriceType.None, PriceType.fromCode(5));
    }

    @Test
    public void sideIsReadFromItsFlag() {
        assertEquals(OrderSide.B, OrderSide.fromString("B"));
        assertEquals(OrderSide.MS, OrderSide.fromString("MS"));
        assertEquals(OrderSide.None, OrderSide.fromString(""));
        assertNull(OrderSide.fromString("X"));
        assertFalse(OrderSide.isPresent(OrderSide.fromString("X")));
    }
}
